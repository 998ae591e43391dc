/*
 * Carries the parameters of one create or link request as a serializable descriptor. Each
 * constructor stores an integer commandType code and only the fields that request uses, leaving
 * the rest null. Prototypes go into protos in tree order, the existing parent or link source goes
 * into source, and the handles that should receive created objects go into phReturn. Constructors
 * that take a single prototype and return handle wrap them in one-element arrays, so the array
 * getters still return arrays for those codes. The setters overwrite fields one by one and never
 * change commandType or check that the fields still fit it.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntryProxy;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandleProxy;
import com.cymelia.docushare.property.DSProperties;

import java.io.Serializable;

public class DSCreateCommandDescImpl implements DSCreateCommandDesc,
	Serializable {

	/**
	 * Codes 1, 2, 3 and 7 come from one constructor each, and 4, 5 and 6 come from two
	 * constructors each. The link constructor sets 8 or 9 depending on thisIsReplace, and the
	 * default constructor leaves the code at 0.
	 */
	private int				commandType;
	/**
	 * Ordered from the top of the tree down: document, version and rendition for code 4; version
	 * then rendition for code 5; a single entry otherwise.
	 */
	private DSProperties[]	protos			= null;
	private String			linkType		= null;
	/**
	 * Holds the existing document for code 5, the existing version for code 6, and the link source
	 * for codes 8 and 9.
	 */
	private DSHandleProxy	source			= null;
	private DSHandleProxy	membershipGroup	= null;
	private DSHandleProxy	owner			= null;
	private DSHandleProxy	versionOwner	= null;
	private DSHandleProxy	renditionOwner	= null;
	private DSHandleProxy[]	destinations	= null;
	private DSAclEntryProxy[] access			= null;
	private DSAclEntryProxy[] versionAccess	= null;
	private DSAclEntryProxy[] renditionAccess	= null;
	private String			domain			= null;
	private String			username		= null;
	private String			password		= null;
	private DSContentElement[] contentElements = null;
	private String			contentType		= null;
	/**
	 * The one-prototype constructors wrap a single handle here, while the tree constructors store
	 * the caller's array as given.
	 */
	private DSHandleProxy[] phReturn		= null;


	// Default constructor
	public DSCreateCommandDescImpl() {
	}


	public DSCreateCommandDescImpl(DSProperties prototype,
		String linkType, DSHandleProxy source, DSHandleProxy owner,
		DSAclEntryProxy[] access, DSHandleProxy phReturn) throws DSException {
		commandType			= 1;
		this.protos			= new DSProperties[] { prototype };
		this.linkType		= linkType;
		this.source			= source;
		this.owner			= owner;
		this.access			= access;
		this.phReturn		= new DSHandleProxy[] { phReturn };
	}


	public DSCreateCommandDescImpl(DSProperties prototype,
			   DSHandleProxy owner,
			   DSHandleProxy phReturn) throws DSException {
		commandType					= 2;
		this.protos						= new DSProperties[] { prototype };
		this.owner						= owner;
		this.phReturn					= new DSHandleProxy[] { phReturn };
	}


	public DSCreateCommandDescImpl(DSProperties prototype,
			   String domain,
			   String username,
			   String password,
			   DSHandleProxy phReturn) throws DSException {
		commandType					= 3;
		this.protos						= new DSProperties[] { prototype };
		this.domain						= domain;
		this.username					= username;
		this.password					= password;
		this.phReturn					= new DSHandleProxy[] { phReturn };
	}


	// create a 3-level document tree
	public DSCreateCommandDescImpl(DSProperties docPrototype, 
			   DSProperties versionPrototype, 
			   DSProperties renditionPrototype, 
			   DSContentElement[] contentElements, 
			   String contentType, 
			   String linkType, 
			   DSHandleProxy source, 
			   DSHandleProxy owner, 
			   DSAclEntryProxy[] access, 
			   DSHandleProxy[] returnedDocProxyHandles) throws DSException { 

		commandType		= 4;
		// Index 0 is the document, 1 the version and 2 the rendition, with the arguments stored
		// exactly as passed, nulls included.
		this.protos		= new DSProperties[] {docPrototype, 
												  versionPrototype, 
												  renditionPrototype };
		this.contentElements= contentElements;
		this.contentType	= contentType;
		this.linkType		= linkType;
		this.source			= source;
		this.owner			= owner;
		this.access			= access;
		// Both lower levels reuse the very same array object as the document, so a change to one
		// element shows through all three ACL getters.
		this.versionAccess		= access;
		this.renditionAccess	= access;
		this.phReturn			= returnedDocProxyHandles;

	}


	// create a 3-level document tree and specify owner for all levels
	public DSCreateCommandDescImpl(DSProperties docPrototype, 
			   DSProperties versionPrototype, 
			   DSProperties renditionPrototype, 
			   DSContentElement[] contentElements, 
			   String contentType, 
			   String linkType,
			   DSHandleProxy source,
			   DSHandleProxy owner,
			   DSHandleProxy versionOwner,
			   DSHandleProxy renditionOwner,
			   DSAclEntryProxy[] access, 
			   DSAclEntryProxy[] versionAccess, 
			   DSAclEntryProxy[] renditionAccess, 
			   DSHandleProxy[] returnedDocProxyHandles) throws DSException { 

		// Uses the same code 4 as the constructor above, but each level keeps its own owner and
		// access list instead of sharing the document's.
		commandType		= 4;
		this.protos		= new DSProperties[] {docPrototype, 
												  versionPrototype, 
												  renditionPrototype };
		this.contentElements= contentElements;
		this.contentType	= contentType;
		this.linkType		= linkType;
		this.source			= source;
		this.owner			= owner;
		this.versionOwner   = versionOwner;
		this.renditionOwner = renditionOwner;
		this.access			= access;
		this.versionAccess		= versionAccess;
		this.renditionAccess	= renditionAccess;
		this.phReturn			= returnedDocProxyHandles;

	}


	// create a 2-level version tree
	public DSCreateCommandDescImpl(DSHandleProxy doc, 
			   DSProperties versionPrototype, 
			   DSProperties renditionPrototype, 
			   DSContentElement[] contentElements, 
			   DSAclEntryProxy[] access, 
			   DSHandleProxy[] returnedDocProxyHandles) throws DSException { 
		// Code 5 adds levels under an existing document, so the document handle becomes source and
		// protos holds only the version and rendition prototypes.
		commandType		= 5;
		this.source		= doc;
		this.protos		= new DSProperties[] {versionPrototype, 
												  renditionPrototype };
		this.contentElements	= contentElements;
		// The link type is fixed here rather than taken from the caller; the code 6 constructors
		// fix it to "rendition" the same way.
		this.linkType			= "version";
		// Only the general access list is set; versionAccess and renditionAccess stay null in this
		// variant.
		this.access				= access;
		this.phReturn			= returnedDocProxyHandles;
	}


	// create a 2-level version tree and specify the owners of the two levels
	public DSCreateCommandDescImpl(DSHandleProxy doc, 
			   DSProperties versionPrototype, 
			   DSProperties renditionPrototype, 	
			   DSContentElement[] contentElements, 	
			   DSHandleProxy versionOwner,
			   DSHandleProxy renditionOwner,
			   DSAclEntryProxy[] access, 
			   DSAclEntryProxy[] renditionAccess, 
			   DSHandleProxy[] returnedDocProxyHandles) throws DSException { 
		// Unlike the other code 5 constructor, this one sets owners for both levels and a separate
		// rendition access list, while versionAccess is still left null.
		commandType		= 5;
		this.source		= doc;
		this.protos		= new DSProperties[] {versionPrototype, 
												  renditionPrototype };
		this.contentElements	= contentElements;
		this.linkType			= "version";
		this.versionOwner   	= versionOwner;
		this.renditionOwner 	= renditionOwner;
		this.access				= access;
		this.renditionAccess	= renditionAccess;
		this.phReturn			= returnedDocProxyHandles;
	}


	// create a 1-level rendition in a 2-level version tree
	public DSCreateCommandDescImpl(DSHandleProxy versionOfDoc,
		DSProperties renditionPrototype,
		DSContentElement[] contentElements, DSHandleProxy phReturn)
		throws DSException {
		commandType				= 6;
		this.source				= versionOfDoc;
		// Code 6 adds a single level, so protos holds only the rendition prototype and source is
		// the existing version.
		this.protos				= new DSProperties[] { renditionPrototype };
		this.contentElements	= contentElements;
		this.linkType			= "rendition";
		this.phReturn			= new DSHandleProxy[] { phReturn };
	}


	// create a 1-level rendition in a 2-level version tree and specify owner
	public DSCreateCommandDescImpl(DSHandleProxy versionOfDoc,
		DSProperties renditionPrototype,
		DSContentElement[] contentElements, 
			   DSHandleProxy renditionOwner,
		DSAclEntryProxy[] access,
		DSHandleProxy phReturn)
		throws DSException {
		commandType				= 6;
		this.source				= versionOfDoc;
		this.protos				= new DSProperties[] { renditionPrototype };
		this.contentElements	= contentElements;
		this.linkType			= "rendition";
		this.renditionOwner		= renditionOwner;
		// The list is stored in the general access field, and renditionAccess stays null.
		this.access				= access;
		this.phReturn			= new DSHandleProxy[] { phReturn };
	}


	public DSCreateCommandDescImpl(DSProperties prototype,
		String linkType, DSHandleProxy source, 
		    DSHandleProxy membershipGroup, DSHandleProxy owner,
		    DSAclEntryProxy[] access, DSHandleProxy phReturn)
			throws DSException {
		// Code 7 stores the same fields as code 1 and also records a membership group handle.
		commandType				= 7;
		this.protos				= new DSProperties[] { prototype };
		this.linkType			= linkType;
		this.source				= source;
		this.membershipGroup	= membershipGroup;
		this.owner				= owner;
		this.access				= access;
		this.phReturn			= new DSHandleProxy[] { phReturn };
	}


	// replace or add links
	public DSCreateCommandDescImpl(DSHandleProxy source, String linkType,
		DSHandleProxy[] destinations, boolean thisIsReplace) throws DSException {
		// Replacing links gives code 8 and adding links gives 9. No prototypes or return handles
		// are stored, so getPrototypes and getReturnedProxyHandles return null for these codes.
		if (thisIsReplace) {
			commandType = 8;
		} else {
			commandType = 9;
		}
		this.source			= source;
		this.linkType		= linkType;
		this.destinations	= destinations;
	}


	//----------------------------------------------------------------
	// SET-GET methods
	//----------------------------------------------------------------
	public int getCommandType() { return commandType;}
	/**
	* Set the command type. This is set when the
	* DSCreateCommandDesc object is constructed.
	*/
	public void setCommandType(int commandType) {this.commandType = commandType;}

	/**
	 * Returns the stored array itself, so a caller that changes its elements changes this
	 * descriptor too.
	 */
	public DSProperties[] getPrototypes(){return protos;}
	public void setPrototypes(DSProperties[] protos) {this.protos = protos;}

	public String getLinkType(){return linkType;}
	public void setLinkType(String linkType) {this.linkType = linkType;}

	/**
	 * The parent accessors read and write the source field, so for codes 5 and 6 they give the
	 * existing document or version that the new levels go under.
	 */
	public DSHandleProxy getProxyParent(){return source;}
	public void setProxyParent(DSHandleProxy source) {this.source = source;}

	public DSHandleProxy getProxyMembershipGroup(){return membershipGroup;}
	public void setProxyMembershipGroup(DSHandleProxy membershipGroup) {
		this.membershipGroup = membershipGroup;
	}

	public DSHandleProxy getProxyOwner(){return owner;}
	public void setOwner(DSHandleProxy owner) {this.owner = owner;}

	public DSHandleProxy getProxyVersionOwner(){return versionOwner;}
	public void setVersionOwner(DSHandleProxy versionOwner) {this.versionOwner = versionOwner;
	}

	public DSHandleProxy getProxyRenditionOwner(){return renditionOwner;}
	public void setRenditionOwner(DSHandleProxy renditionOwner) {this.renditionOwner = renditionOwner;}


	/**
	 * Returns the document-level list; after the first code 4 constructor, the version and
	 * rendition getters return this same array.
	 */
	public DSAclEntryProxy[] getProxyACL(){return access;}
	public void setProxyACL(DSAclEntryProxy[] access) {this.access = access;}

	public DSAclEntryProxy[] getProxyVersionACL(){return versionAccess;}
	public void setProxyVersionACL(DSAclEntryProxy[] versionAccess) {
		   this.versionAccess = versionAccess;
	}

	public DSAclEntryProxy[] getProxyRenditionACL(){return renditionAccess;}
	public void setProxyRenditionACL(DSAclEntryProxy[] renditionAccess) {
		   this.renditionAccess = renditionAccess;
	}

	public String getDomain(){return domain;}
	public void setDomain(String domain) {this.domain = domain;}

	public String getUsername(){return username;}
	public void setUsername(String username) {this.username = username;}

	public String getPassword(){return password;}
	public void setPassword(String password) {this.password = password;}


	public DSContentElement[] getContentElements(){return contentElements;}
	public void setContentElements(DSContentElement[] contentElements) {
		this.contentElements = contentElements;
	}

	public String getContentType(){return contentType;}
	public void setContentType(String contentType) {this.contentType = contentType;}

	public DSHandleProxy[] getDestinations(){return destinations;}
	public void setDestinations(DSHandleProxy[] destinations) {this.destinations = destinations;}

	/**
	 * Returns null for codes 8 and 9, and for the default constructor until the setter is called.
	 */
	public DSHandleProxy[] getReturnedProxyHandles(){return phReturn;}
	public void setReturnedProxyHandles(DSHandleProxy[] phReturn) {this.phReturn = phReturn;}

}
