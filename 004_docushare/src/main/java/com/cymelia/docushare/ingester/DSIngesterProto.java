package com.cymelia.docushare.ingester;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSMimeDetail;

import java.util.HashMap;
import java.util.Map;

public class DSIngesterProto {


        /**
         * Values for setInitialPermissions, which stores any int without checking it against
         * these.
         */
        public static int INITIAL_PERMISSION_DEFAULT = 0;
        public static int INITIAL_PERMISSION_OWNER = 1;
        public static int INITIAL_PERMISSION_INHERIT = 2;
        public static int INITIAL_PERMISSION_MERGE_NAMED_PERMISSION = 3;
        public static int INITIAL_PERMISSION_REPLACE_NAMED_PERMISSION = 4;
	
	
	/*
	 * The unique id of this ingester.
	 */
	private String uniqueID;
	
	/**
	 * setDoingAddVersion(true) overwrites this with "Version". Setting it back to false does not
	 * restore "Document".
	 */
	private String targetClass = "Document";
	
	/**
	 * Each value is either a String (single-valued) or a String[] (multi-valued). The getters and
	 * isMultiValued rely on this.
	 */
	private Map propValues = new HashMap();
	private Map dateFormats = new HashMap();
	
	private String numericDecimalCharacter = ".";
	
	private String containerDescription = null;
	private DSHandle containerHandle = null;

	private HashMap<Integer, DSAclEntry[]> collectionLevelToACL =  new HashMap<Integer, DSAclEntry[]>();
	
	//String for holding linktype for retreiving linked with parent collection
	// in special cases simultating creation of a Version
	private String containerLinkType="containment";

	//Initializing boolean to false as default
	private boolean doingAddVersion = false;
	private boolean doingUpdateProperties = false;
	
	private boolean isDraft = false;
	
	
	private DSHandle owner = null;
	private DSContentElement[] ces = null;
	private String mimeType = null;
	
	private DSAclEntry[] aclEntries = null;
	private int initialPermissions = INITIAL_PERMISSION_DEFAULT;
	private String permissionName = null;

	private Object clientData;
	// Create instanceProperties.  Set this to True if additional
	// instance properties are to be created.
	private boolean createInstanceProperties = false;
	
	private boolean promotePlaceholders = false;

	//Hashmap to contain RenditionDetail values & content
	private Map<DSMimeDetail, DSContentElement[]> renditionData =  new HashMap<DSMimeDetail, DSContentElement[]>();
	
	// Boolean which tells whether the rendition is the preferred one
	private boolean isPreferredRendition = false;
	
	// Boolean which tell the function we want to replace all the existing RenditionContents
	// with the new ones.By default the value is false.
	private boolean replaceAllRenditions = false;
	
	//DScontent elements containing the data of the new rendiiton 
	private DSContentElement[] addedRenditionContent = null;
	
	//parameter to make the added as preferred rendition or not
	//by default it is not preferred
	private boolean makeItPreferred = false;
	
	//parameter which get the Mimetype of the added rendition content
	private String addRenditionMimeType = null;

	public DSIngesterProto(String UniqueID){
		this.uniqueID = UniqueID;
	}
	
	/**
	 * Leaves uniqueID null until setUniqueID is called.
	 */
	public DSIngesterProto(){
		
	}
	
	public void setUniqueID(String UniqueID){
		this.uniqueID = UniqueID;
	}
	
	public String getUniqueID(){
		return this.uniqueID;
	}
	
	/**
	 * Get the class used to instantiate the object being ingested.
	 * The default value is Document.
	 * 
	 * @return  object class
	 */
	public String getTargetClass() {
		return targetClass;
	}

	/**
	 * Set the class used to instantiate the object being ingested.
	 * 
	 * @param targetClass the object class
	 */
	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}
	
	/**
	 * Get the doingaddversion
	 * 
	 * @return AddVersion
	 */
	public boolean getDoingAddVersion() {
		return doingAddVersion;
	}
	
	/**
	 * Set the doingaddversion.  Used on an important meta tag.
	 * Setting it also sets targetClass to Version and containerLinkType
	 * according to isDraft.
	 *
	 * 
	 * @param doAddVersion value which indicates whether the ingester is special casing
	 * creating a Version
	 */
	public void setDoingAddVersion(boolean doAddVersion) {
		
		// The link type is recomputed from isDraft here, and setIsDraft recomputes it from this
		// flag. The two setters therefore give the same result in either order. For example, draft
		// plus add-version gives "draftVersion".
		doingAddVersion = doAddVersion;
		
			if (doingAddVersion){
				targetClass = "Version";
				if(getIsDraft()){
					containerLinkType = "draftVersion";
				} else {
					containerLinkType = "version";	
				}
			}
			else{
				if(getIsDraft()){
					containerLinkType = "draftContainment";
				} else {
					containerLinkType = "containment";
				}
			}
	}
	
	
	/**
	 * Get the DoingUpdateProperties
	 * 
	 * @return DoingUpdateProperties
	 */
	public boolean getDoingUpdateProperties() {
		return doingUpdateProperties;
	}
	
	/**
	 * Set the DoingUpdateProperties.  Used on an important meta tag.
	 * 
	 * @param doUpdateProperties value which indicates whether the ingester is special casing
	 * update properties
	 */
	public void setDoingUpdateProperties(boolean doUpdateProperties) {
		
		doingUpdateProperties = doUpdateProperties;

	}
	
	/**
	 * getIsDraft
	 * 
	 * @return getIsDraft  boolean
	 */
	public boolean getIsDraft() {
		return isDraft;
	}
	
	
	/**
	 * setIsDraft
	 * 
	 * @param setIsDraft  boolean
	 * sets containerLinkType variable accordingly
	 */
	public void setIsDraft(boolean setIsDraft) {
		isDraft = setIsDraft;
		
		//modify containerLinkType if doingAddVersion also
		if(getDoingAddVersion()){
			containerLinkType = setIsDraft ? "draftVersion" : "version";
		}else{
			containerLinkType = setIsDraft ? "draftContainment" : "containment";
		}
		
	}
	
	/**
	 * Get the containerLinkType
	 * 
	 * @return String containerLinkType
	 */
	public String getContainerLinkType() {
		return containerLinkType;
	}
	
	
	/**
	 * Set the containerLinkType.  Used on an important meta tag.
	 * Can get get or set to any of the allowed values (version,  
	 *  draftVersion, draftContainment, containment)
	 * However when set it also operates to set isDraft boolean depending 
	 * on value set
	 *  
	 * @param linkType the link type
	 */
	public void setContainerLinkType(String linkType) {
		containerLinkType = linkType;
		//reset variable isDraft to correspond for each of the 4 values for which
		//isDraft is a true nor false value
		if(containerLinkType.equals("version") || containerLinkType.equals("containment")) {
			isDraft = false;
		} else {
			isDraft = true;
		}
	}


	
	/**
	 * Get the names of all property values.
	 * 
	 * @return  property values
	 */
	public String[] getPropertyNames() {
		// Order follows HashMap iteration and is unspecified.
		return (String[])propValues.keySet().toArray(new String[propValues.size()]);
	}

	/**
	 * Get the value of a property.
	 * Values of a multi-value property are joined with ", ".
	 * 
	 * @param propertyName  property name
	 * @return  property value
	 */
	public String getPropValue(String propertyName) {
		Object propValue = propValues.get(propertyName);
		if (propValue == null) {
			return null;
		} else if (propValue instanceof String) {
			return (String)propValue;
		} else {
			// Values are joined in insertion order. For example {"a","b"} gives "a, b", and an
			// empty array gives "".
			StringBuffer sillyString = new StringBuffer();
			String[] values = (String[])propValue;
			boolean didOne = false;
			for (String nextValue : values) {
				if (didOne) {
					sillyString.append(", ");
				}
				sillyString.append(nextValue);
				didOne = true;
			}
			return sillyString.toString();
		}
	}
	
	/**
	 * Get the values of a property.
	 * A single value is returned as a one-element array.
	 * 
	 * @param propertyName  property name
	 * @return  property values
	 */
	public String[] getPropValues(String propertyName) {
		Object propValue = propValues.get(propertyName);
		if (propValue == null) {
			return null;
		} else if (propValue instanceof String) {
			// A single value is wrapped in a new array. A multi value is returned as the stored
			// array itself, so writes to it change the stored values.
			return new String[]{(String)propValue};
		} else {
			return (String[])propValue;
		}
	}

	/**
	 * Return a 'Map' of the properties and their values.
	 * 
	 * @return  property values
	 */
	public Map getPropertyMap() {
		// Returns the live map. Callers see String or String[] values and can modify the stored
		// properties directly.
		return(propValues);
	}

	/**
	 * Add a property value.
	 * 
	 * @param propertyName  property name
	 * @param value  property value
	 */
	public void addPropertyValue(String propertyName, String value) {
		addPropertyValue(propertyName, value, false);
	}

	/**
	 * Add a property value.
	 * 
	 * @param propertyName  property name
	 * @param value  property value
	 * @param isMultiValued  true if property can legally take multiple values
	 */
	public void addPropertyValue(String propertyName, String value,boolean isMultiValued) {
		if (!isMultiValued) {
			// A single-valued add replaces whatever was stored, including an earlier array.
			propValues.put(propertyName,value);
		} else {
			// A name must not mix add styles. If a single-valued String is already stored, this
			// cast throws ClassCastException.
			String[] currentValue = (String[])propValues.get(propertyName);
			if (currentValue == null) {
				currentValue = new String[] { value };
				propValues.put(propertyName,currentValue);
			} else {
				// Grows by copying into a new array one longer. For example, ["a"] plus "b"
				// becomes ["a","b"]. Arrays returned earlier keep the old contents.
				String[] newValue = new String[currentValue.length+1];
				for (int i = 0; i < currentValue.length; i++) {
					newValue[i] = currentValue[i];
				}
				newValue[currentValue.length] = value;
				propValues.put(propertyName,newValue);
			}
		}
	}

	/**
	 * Return true if a given property can have multiple values.
	 * 
	 * @param propertyName  property name
	 * @return  true if property can have multiple values
	 */
	public boolean isMultiValued(String propertyName) {
		// True only when the stored value is an array. Names that were never added give false.
		if (propValues.get(propertyName) != null && !(propValues.get(propertyName) instanceof String)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Remove a property value.
	 * 
	 * @param propertyName  property name
	 */
	public void removePropertyValue(String propertyName) {
		propValues.remove(propertyName);
	}


	/**
	 * Set the format to use for a date property if not the default format.
	 * 
	 * @param propertyName  property name
	 * @param formatString  format to use
	 */
	public void setDateFormat(String propertyName, String formatString) {
		dateFormats.put(propertyName,formatString);
	}
	
	/**
	 * Get the format for a date property.
	 * 
	 * @param propertyName  property name
	 * @return  the format
	 */
	public String getDateFormat(String propertyName) {
		// Returns null when no specific format was set for the property.
		return (String)dateFormats.get(propertyName);
	}

	/**
	 * Remove the specific date format for a property.
	 * 
	 * @param propertyName  property name
	 */
	public void removeDateFormat(String propertyName) {
		dateFormats.remove(propertyName);
	}


	/**
	 * Set the character to use for the numeric point (decimal character).
	 * 
	 * @param decimalCharacter  decimal character
	 */
	public void setNumericDecimalCharacter(String decimalCharacter) {
		this.numericDecimalCharacter = decimalCharacter;
	}
	
	/**
	 * Get the character to use for the numeric point (decimal character).
	 * The default is ".".
	 * 
	 * @return  the decimal character.
	 */
	public String getNumericDecimalCharacter() {
		return numericDecimalCharacter;
	}


	/**
	 * Get the ACL entries for this object.
	 * 
	 * @return  the ACL entries
	 */
	public DSAclEntry[] getAclEntries() {
		return aclEntries;
	}

	/**
	 * Set the ACL to use.
	 * 
	 * @param entries  ACL entries.
	 */
	public void setAclEntries(DSAclEntry[] entries) {
		aclEntries = entries;
	}
	
	
	/**
	 * Method to set the value of the permissions name for this object
	 * 
	 * @param permissionNm
	 *            represents the name of the named permissions set
	 */
	public void setPermissionName(String permissionNm) {
		permissionName = permissionNm;
	}
	

	/**
	 * Method to get the value of the permissions name for this object
	 * 
	 * @return permissionName
	 *            
	 */
	public String getPermissionName() {
		return permissionName;
	}
	
	
	/**
	 * Set the way the initial permissions of this object are to be set
	 * 
	 * @param initialPermissions indicates what permission set to use
	 */
	public void setInitialPermissions(int initialPermissions) {
		 this.initialPermissions = initialPermissions ;
	}

	/**
	 * Get the way the initial permissions for this object are to be set
	 * 
	 * @return initialPermissions
	 *            the int representing what permission set to use
	 */
	public int getInitialPermissions() {
		return initialPermissions;
	}	

	
	/**
	 * Set the description of the collection in which to add the object.
	 * This is simply a string describing the destination collection
	 * from the point of view of the end user.
	 * 
	 * @param description  description of collection
	 */
	public void setContainerDescription(String description) {
		containerDescription = description;
	}
	
	/**
	 * Get the description of the collection in which to add the object.
	 * This is simply a string describing the destination collection
	 * from the point of view of the end user.
	 * 
	 * @return  description of collection
	 */
	public String getContainerDescription() {
		return containerDescription;
	}


	/**
	 * Set the handle of the collection in which to add the object.
	 * 
	 * @param handle  handle of collection
	 */
	public void setContainerHandle(DSHandle handle) {
		containerHandle = handle;
	}

	/**
	 * Get the handle of the collection in which to add the object.
	 * 
	 * @return  handle of collection
	 */
	public DSHandle getContainerHandle() {
		return containerHandle;
	}
	
	/**
	 *  Set the ACLs for the container collection and its ancestors,
	 *  keyed by collection level.
	 *  
	 *  @param previousACLs the Hash Map with the current ACLs..
	 */
	public void setContainerLevelsACLs(HashMap<Integer, DSAclEntry[]> previousACLs) {
		// Stores the caller's map itself, not a copy, so later changes by the caller are seen
		// here.
		collectionLevelToACL = previousACLs;
	}
	
	/**
	 *  Get the ACLs for the container collection and all its ancestors
	 *  
	 *  @return HashMap with the collection levels, and in each level is the ACL of that level
	 * 
	 */
	public HashMap<Integer, DSAclEntry[]> getContainerLevelsACLs() {
		return collectionLevelToACL;
	}
	

	/**
	 * Get the owner.
	 * 
	 * @return  owner
	 */
	public DSHandle getOwner() {
		return owner;
	}

	/**
	 * Set the owner.
	 * 
	 * @param newOwner  the owner
	 */
	public void setOwner(DSHandle newOwner) {
		owner = newOwner;
	}

	
	/**
	 * Get the content element array
	 * 
	 * @return  the array
	 */
	public DSContentElement[] getContentElements() {
		return ces;
	}

	/**
	 * Set the content to use.
	 * 
	 * @param ces  content elements
	 */
	public void setContentElements(DSContentElement[] ces) {
		this.ces = ces;
	}

	
	/**
	 * Get the MIME type.
	 * 
	 * @return  the MIME type
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Set the MIME type for the object.
	 * 
	 * @param mimeType  the MIME type
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	
	/**
	 * Get the client data.
	 * 
	 * @return  the data
	 */
	public Object getClientData() {
		return clientData;
	}

	
	/**
	 * Set the client data attached to the object.
	 * 
	 * @param clientData  client data
	 */
	public void setClientData(Object clientData) {
		this.clientData = clientData;
	}

	
	public boolean getCreateInstanceProperties() {
		return createInstanceProperties;
	}

	
	public void setCreateInstanceProperties(boolean createInstanceProperties) {
		this.createInstanceProperties = createInstanceProperties;
	}
	
	
	public boolean getPromotePlaceholders() {
		return promotePlaceholders;
	}

	
	public void setPromotePlaceholders(boolean promotePlaceholders) {
		this.promotePlaceholders = promotePlaceholders;
	}
	
	
	/**
	 * Mehtod which add the MimeDetails and the content to a dedicated hashmap
	 * @param mimeDetail represents the properties/metadata of the mimetype 
	 * @param ces represents the data/content
	 * 
	 * @see DSMimeDetail
	 */
	
	public void addRenditionDetail(DSMimeDetail mimeDetail,DSContentElement[] ces){
		// Keys are matched by DSMimeDetail's equals and hashCode. Adding an equal detail again
		// replaces its content.
		renditionData.put(mimeDetail,ces);
	}
	
	/**
	 * Method which get all the MimeDetails from the hashmap
	 * @return an array of DSMimeDetails 
	 * @see DSMimeDetail
	 */
	public DSMimeDetail[] getRenditionDetails(){
		// Order follows HashMap iteration and is unspecified.
		return renditionData.keySet().toArray(new DSMimeDetail[renditionData.keySet().size()]);
	}
	
	
	/**
	 * Method which gets the content stored for a MimeDetail
	 * @param mimeDetail represents the properties/metadata of the mimetype
	 * @see DSMimeDetail
	 */
	
	public DSContentElement[] getRenditionDetailContent(DSMimeDetail mimeDetail){
		return renditionData.get(mimeDetail);
	}
	
	/**
	 * Method to get the preferred or not rendition
	 * @return aBoolean
	 */
	public boolean getIsPreferredRendition(){
		return isPreferredRendition;
	}
	
	/**
	 * Method to set the Rendition to be the prefer one for the existing renditions
	 * @param preferredRendition
	 */
	public void setIsPreferredRendition(boolean preferredRendition){
		this.isPreferredRendition = preferredRendition;
	}
	
	/**
	 * Method to get whether all the existing renditions are to be replaced
	 * by the new ones.
	 * @return aBoolean
	 */
	public boolean getReplaceAllRenditions(){
		return replaceAllRenditions;
	}
	
	
	/**
	 * Method to set whether all the existing renditions are to be replaced
	 * by the new ones.
	 * @param replAllRendition
	 */
	public void setReplaceAllRendition(boolean replAllRendition){
		this.replaceAllRenditions =replAllRendition;
	}
	
	
	/**
	 * Method to set the new or replacing Rendition content/values 
	 * @param media
	 * @see DSContentElement
	 */
	
	public void setRenditionContent(DSContentElement[] media){
		this.addedRenditionContent = media;
	}
	
	/**
	 * Method to get the new or replacing Rendition content/values 
	 * @return the content
	 * @see DSContentElement
	 */
	public DSContentElement[] getRenditionContent(){
		return this.addedRenditionContent;
	}
	
	
	/**
	 * Method to set whether the added rendition is to be the preferred one
	 * @param preferred
	 */
	public void setRenditionContentPreferred(boolean preferred){
		this.makeItPreferred = preferred;
	}
	/**
	 * Method to get whether the added rendition is to be the preferred one
	 * @return aBoolean
	 */

	public boolean getRenditionContentPreferred(){
		return this.makeItPreferred;
	}
	
	/**
	 * Method to set the MimeType of the new rendition.
	 * @param mimeType
	 */
	public void setRenditionContentMimeType(String mimeType){
		this.addRenditionMimeType = mimeType;
	}
	
	/**
	 * Method to get the MimeType of the new rendition.
	 * @return aString
	 */
	public String getRenditionContentMimeType(){
		return this.addRenditionMimeType;
	}
	
}
