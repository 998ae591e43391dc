/*
 * Builds the administration menu for the logged-in user as XML. process reads the JavascriptMenu
 * admin property and loads the configured menu nodes. It passes them through checkAuthorizedMenus
 * and turns the remaining nodes into XML for the request locale, stored in mMenuXML.
 * checkAuthorizedMenus first keeps nodes that are licensed and whose section is in the set from
 * getSections. It then collects nodes to drop from feature checks, service configuration probes
 * and the user's roles, and removes them in one pass at the end. cleanup resets the fields that
 * process sets.
 */
package com.cymelia.docushare.amber.pages.admin;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.config.ScanConfigInterface;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.jmx.menu.MenuNode;
import com.cymelia.docushare.amber.jmx.menu.MenuNodeToXML;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.finder.FinderServiceConfigBean;
import com.cymelia.docushare.object.DSUser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.WebRequest;

/** 
 * This serves up the administration menu content as XML.
 */
public abstract class AdministrationMenu extends ServicePage
{
	/**
	 * Set from the JavascriptMenu admin property on each request; false when the property is
	 * absent.
	 */
	protected boolean mIsJavascriptMenu = false;
    protected String mMenuXML = null;
	/**
	 * process fills mLdap and mSparrow from the feature checks; cleanup resets all four flags to
	 * false.
	 */
	protected boolean mServices = false, mAdminApplication = false, mLdap = false, mSparrow = false; 
	/**
	 * HTTP request handler.
	 */
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, RedirectionException {			
		// Without a server connection no menu can be built, so the user is sent to the login jump
		// page with an error message.
		if (mServer == null)
		{
			throw redirect(mLoginJumpPage, getMessage("serverNotAvailable_error"));
		}
		try 
		{
			// Boolean.valueOf accepts "true" in any letter case; any other value, such as "yes",
			// yields false.
			mIsJavascriptMenu = !mAdminProperties.containsKey("JavascriptMenu") ? false : Boolean.valueOf((String)mAdminProperties.get("JavascriptMenu")).booleanValue();
			ArrayList menus = null; 
			menus = (ArrayList)mAmberUtility.getAdminMenuConfig();
			mLdap = isLDAPEnabled();
			mSparrow = isSparrowEnabled();
			
			// Look up the user agent header
			String userAgent = null;
			// Header names are matched case-insensitively, so "User-Agent" and "user-agent" both
			// match; the loop stops at the first match.
			Enumeration e = mRequest.getHeaderNames();
			while (e.hasMoreElements()) 
			{
				String key = (String) e.nextElement();
				if (key.equalsIgnoreCase("user-agent")) 
				{
					userAgent = mRequest.getHeader(key);
		    		break;
		    	}
			}
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("userAgent = " + userAgent);
			}

			mMenuXML = MenuNodeToXML.generateXML(checkAuthorizedMenus(menus), mLocale);
		}
		catch (Exception ex) {
			// On any failure the stack trace is printed and mMenuXML keeps its earlier value,
			// which is null after cleanup.
			ex.printStackTrace();
		}
		if (mLogger.isDebugEnabled()) mLogger.debug("mIsAppletMenu = " + mIsJavascriptMenu);
		if (mLogger.isDebugEnabled()) mLogger.debug(mMenuXML);
	}
	
	/**
	 * Returns the section names the user may administer. A user who passes isAdmin(16), on a
	 * session where isEnabled(41L) holds, and who is not the built-in admin gets every key of
	 * mDomainContentSections. Otherwise a user passing isAdmin(7) gets the union of the sections
	 * mapped to each of their groups in mAdminGroups; for example, groups mapped to {A, B} and {B,
	 * C} yield {A, B, C}. Anyone else gets an empty set, so checkAuthorizedMenus keeps no nodes.
	 */
	private HashSet getSections() throws DSException {
		DSUser principal = (DSUser)mDSSession.makeEmptyObject(mDSSession.getLoginPrincipalHandle());
		HashSet sectionSet = new HashSet();
		
		if(principal.isAdmin(16) && mDSSession.isEnabled(41L) && !principal.getHandle().equals(DSUser.admin_handle)){ // Grant all domain content sections
			Iterator iter = mDomainContentSections.keySet().iterator();
			while (iter.hasNext()) {
				String section = (String) iter.next();
				sectionSet.add(section);				
			}
		}else{ // Otherwise, get their DocuShare groups and check for sections/subnodes that match. If it matches, add it to the node list.	
			if (principal.isAdmin(7)) {
				DSObjectIterator iterator = principal.getGroups(new DSSelectSet());
				for(int x = 0; x < iterator.size();x++){
					DSObject dsObject = (DSObject)iterator.next();		 
					DSHandle dsHandle = dsObject.getHandle();
					if(mAdminGroups.containsKey(dsHandle)){	
						String[] sections = (String[]) mAdminGroups.get(dsHandle);
						for(int y = 0; y < sections.length; y++) {
							sectionSet.add(sections[y]);
						}
						// Logs the whole set gathered so far, so sections from earlier groups are
						// logged again.
						if(mLogger.isDebugEnabled()){
							Iterator iter = sectionSet.iterator();
							while (iter.hasNext()) {
								mLogger.debug("Authorized for section " + (String) iter.next());
							}
						}
					}
				}
			}
		}
		return sectionSet;
	}
	
	/**
	 * Checks for those menu nodes that are authorized for the current user.
	 * @param menuNodes the configured menu nodes
	 * @return ArrayList containing the authorized menu nodes.
	 */
	protected ArrayList checkAuthorizedMenus(ArrayList menuNodes) throws DSException {
		HashSet sectionSet = getSections();
		ArrayList authorizedMenus = new ArrayList();
		HashMap menuMap = new HashMap();
		// True only for the built-in admin account; it keeps AccessPolicies for that account even
		// when isSiteAdmin fails.
		boolean isAdmin = mDSSession.getLoginPrincipalHandle().equals(DSUser.admin_handle);	
		String companyBrand = (String)mDSSession.getServerProperty("companyBrand");
		
		// Defaulting to the empty string lets the brand comparison further down run without a null
		// check.
		if(companyBrand == null)
			companyBrand = "";

		for(int x = 0; x < menuNodes.size(); x++) {
			MenuNode node = (MenuNode)menuNodes.get(x);
			
			String license = node.getLicense();

			// A node with no license string is not license-checked; an unlicensed node is skipped
			// before the section test, so it never reaches menuMap.
			if(license != null && !license.isEmpty()) {
				if(!WebRequest.is_licensed(mDSSession, license)) {
					mLogger.debug("Not licensed: " + license);
					continue;
				}
			}	
				
			// A category holding the literal text "null" makes the node its own section. A node
			// with id "X" and that category is kept only if "X" is in sectionSet, while a node
			// with category "Y" needs "Y".
			String section = node.getCategory().equals("null") ? node.getId() : node.getCategory();
			
			if(sectionSet.contains(section)) {
				authorizedMenus.add(node);
				// menuMap is keyed by id and holds only authorized nodes, so later lookups of ids
				// the user cannot see return null; a duplicate id replaces the earlier entry.
				menuMap.put(node.getId(), node);
			}
		}
		
		// Nodes to drop are gathered here and removed together at the end; the list may hold nulls
		// and duplicates.
		ArrayList removeMenus = new ArrayList();
		
		// Do some filtering
		if(!isLDAPEnabled()) {
			mLogger.debug("LDAP is disabled");
			// Remove the LDAP nodes
			for(int x = 0; x < authorizedMenus.size();x++){
				MenuNode node = (MenuNode)authorizedMenus.get(x);
				// A node goes if its own id or its parent's id is an LDAP section key, so children
				// of an LDAP entry go with it.
				if(mLDAPSections.containsKey(node.getId()) || mLDAPSections.containsKey(node.getParentId()))
					removeMenus.add(node);
			}
		}
		if (!isSparrowEnabled()) {
			mLogger.debug("Sparrow is disabled");
			for(int z = 0; z < authorizedMenus.size();z++){
				MenuNode node = (MenuNode)authorizedMenus.get(z);
				if (node != null && mSparrowSections != null) {
					if((node.getId() != null && mSparrowSections.containsKey(node.getId())) || (node.getParentId() != null && mSparrowSections.containsKey(node.getParentId()))) {
						removeMenus.add(node);
					}
				}
			}
		}
		
		if(!mDSSession.isEnabled(28L)) {
			mLogger.debug("DSLicenseCodes.BASIC_WORKFLOW_SERVICE is disabled");
			removeMenus.add((MenuNode)menuMap.get("Workflow"));
			removeMenus.add((MenuNode)menuMap.get("WorkflowServer"));
			removeMenus.add((MenuNode)menuMap.get("WorkflowManager"));
			removeMenus.add((MenuNode)menuMap.get("ListWorkflows"));
			removeMenus.add((MenuNode)menuMap.get("Dashboard"));
			removeMenus.add((MenuNode)menuMap.get("Reports"));
		}
		if(!mDSSession.isEnabled(64L)) {
			mLogger.debug("DSLicenseCodes.ARCHIVING_CLIENT is disabled");
			removeMenus.add((MenuNode)menuMap.get("Archive"));
		}
		if(!mDSSession.isEnabled(36L)) {
			mLogger.debug("DSLicenseCodes.MAIL_INTEGRATION is disabled");
			removeMenus.add((MenuNode)menuMap.get("EmailAgent"));
			if (!mDSSession.isEnabled(54L)) {
				removeMenus.add((MenuNode)menuMap.get("MailMessage"));
			}
		}
		else if (mDSSession.isEnabled(81L)){
			removeMenus.add(menuMap.get("EmailAgentCertificate"));
		}
		if(!mDSSession.isEnabled(34L)) {
			mLogger.debug("DSLicenseCodes.RECORDS_MANAGEMENT is disabled");
			removeMenus.add((MenuNode)menuMap.get("RecordsManagement"));
			removeMenus.add((MenuNode)menuMap.get("RecordsManagementRoles"));
		}
		// On a federated server the pending-members entry stays only for a moderator of this
		// server's ID, and the DSMSession opened for that check is closed afterwards. Without
		// federation, the member list and pending entries go.
		if(mDSSession.isEnabled(44L)) {
			if(mDSSession.isFederated()) {
				DSMSession mSession = mDSSession.getMSession();
				if(!mSession.isModerator(mDSSession.getServer().getID()))
					removeMenus.add((MenuNode)menuMap.get("FederationPendingMembers"));
				mSession.close();
			}
			else {
				removeMenus.add((MenuNode)menuMap.get("FederationListMembers"));
				removeMenus.add((MenuNode)menuMap.get("FederationPendingMembers"));
			}			
		}
		else {
			removeMenus.add((MenuNode)menuMap.get("FederationManagement"));
			removeMenus.add((MenuNode)menuMap.get("MembershipSettings"));
			removeMenus.add((MenuNode)menuMap.get("FederationListMembers"));
			removeMenus.add((MenuNode)menuMap.get("FederationPendingMembers"));
		}
		if(!mDSSession.isEnabled(42L)
		   || !mDSSession.isEnabled(46L)) {
			removeMenus.add((MenuNode)menuMap.get("NXIndex"));
		}
		if(!mDSSession.isEnabled(24L))
			removeMenus.add((MenuNode)menuMap.get("HTMLConversion"));
		if(!mDSSession.isEnabled(45L))
			removeMenus.add((MenuNode)menuMap.get("PDFConversion"));
		if(!mDSSession.isEnabled(57L))
			removeMenus.add((MenuNode)menuMap.get("WebDAV"));
		if(!mDSSession.isEnabled(121L))
			removeMenus.add((MenuNode)menuMap.get("SharepointConnectorConfiguration"));
		if(companyBrand.equals("FX")){
			removeMenus.add((MenuNode)menuMap.get("MobileClientConfigurationProperties"));
		}
		if(!mDSSession.isEnabled(127L))
			removeMenus.add((MenuNode)menuMap.get("ReportingConfiguration"));		
		if(!mDSSession.isEnabled(46L)) {
			removeMenus.add((MenuNode)menuMap.get("Workspace"));
			removeMenus.add((MenuNode)menuMap.get("WebEx"));
			// This id can be added again further down; removing an already removed node just
			// returns false.
			removeMenus.add((MenuNode)menuMap.get("Document Export Locations"));
			removeMenus.add((MenuNode)menuMap.get("Applications"));
		}
		else { 
			if(!mDSSession.isEnabled(68L))
				removeMenus.add((MenuNode)menuMap.get("WebEx"));
		}
		// ImageManager is removed regardless of any setting.
		removeMenus.add((MenuNode)menuMap.get("ImageManager"));
		if(mDSSession.isEnabled(87L)) {
			removeMenus.add((MenuNode)menuMap.get("Weblog"));
			removeMenus.add((MenuNode)menuMap.get("WeblogEntry"));
			removeMenus.add((MenuNode)menuMap.get("Wiki"));
			removeMenus.add((MenuNode)menuMap.get("WikiPage"));
		}

		if(!mDSSession.isEnabled(74L)) {
			removeMenus.add((MenuNode)menuMap.get("VFS"));
		}
		
		// SpaceCreation is removed only when isEnabled(67L) fails and the server also has no
		// spaces.
		if(!mDSSession.isEnabled(67L) && !mDSSession.getServer().hasSpaces())
			removeMenus.add((MenuNode)menuMap.get("SpaceCreation"));
		
		if(!mDSSession.isEnabled(82L)) {
			removeMenus.add((MenuNode)menuMap.get("Content Store Partitions"));
		}
		
		boolean showScan = true, showFtpScan = true, showFinder = true; 
		
		// A service is shown only if its configuration can be loaded
		try {
			// A ClassCastException from the cast also counts as a failed load.
			IConfigurable configurable = (IConfigurable) DSConnect.connect("smbscan", 2);
			ScanConfigInterface bean = (ScanConfigInterface) configurable.getConfig("123");
		}
		catch (Exception ex) {	
			showScan = false;
		}
		
		try {
			IConfigurable configurable = (IConfigurable) DSConnect.connect("ftpscan", 2);
			ScanConfigInterface bean = (ScanConfigInterface) configurable.getConfig("123");
		}
		catch (Exception ex) {			
			showFtpScan = false;			
		}	
		
		try {	
			IConfigurable configurable = (IConfigurable) DSConnect.connect("finder", 2);
			FinderServiceConfigBean bean = (FinderServiceConfigBean) configurable.getConfig("123");	
		}
		catch (Exception ex) {		
			showFinder = false;
		}
		// Scan stays if either the smbscan or the ftpscan configuration loads.
		if(!showScan && !showFtpScan)
			removeMenus.add((MenuNode)menuMap.get("Scan"));
		if(!showFinder)
			removeMenus.add((MenuNode)menuMap.get("Finder"));
		
		boolean removeAddUserAndGroup = false;
		if(!isSiteAdmin()) {
			if(!isAdmin){
				removeMenus.add((MenuNode)menuMap.get("AccessPolicies"));
			}
		}
		// Non-account administrators lose MergeAccounts. Within the Account Management category
		// they also lose the Domains entry, plus the LDAP Accounts and Providers entries and their
		// direct children. Only authorized nodes are scanned, since menuMap holds no others.
		if(!isAccountAdmin()) {
			removeMenus.add((MenuNode)menuMap.get("MergeAccounts"));
			Iterator entries = menuMap.values().iterator();
			while(entries.hasNext()) {
				MenuNode node = (MenuNode)entries.next();
				if(node.getCategory().equals("Account Management")) {
					if(node.getId().equals("Domains"))
						removeMenus.add(node);
					else if(node.getId().equals("LDAP Accounts") || node.getParentId().equals("LDAP Accounts"))
						removeMenus.add(node);
					else if(node.getId().equals("Providers") || node.getParentId().equals("Providers"))
						removeMenus.add(node);
				}
			}
		}
		if(mDSSession.isEnabled(85L))
			removeMenus.add((MenuNode)menuMap.get("Custom Object"));
		// Document Export Locations stays only for principals at user level "cpx".
		if(!((DSLoginPrincipal)mDSSession.getObject(mDSSession.getLoginPrincipalHandle())).isUserLevel("cpx")) {
			removeMenus.add((MenuNode)menuMap.get("Document Export Locations"));
		}
		
		// Remove these unavailable nodes
		for(int x = 0; x < removeMenus.size(); x++) {
			MenuNode node = (MenuNode)removeMenus.get(x);
			if(node != null) {
				if(mLogger.isDebugEnabled()) mLogger.debug("Removing link " + node.getLink());
				authorizedMenus.remove(node);
			}
		}
		return authorizedMenus;
	}

	/**
	 * This page does no URL check.
	 */
	protected boolean hasURLCheck() {
		return false;
	}
		
	/**
	 * Resets the page state.
	 */
	protected void cleanup() {
		// Clears the menu output and flags set during process before the parent class resets its
		// own state.
		mMenuXML = null;
		mIsJavascriptMenu = false;
		mServices = false;
		mAdminApplication = false;
		mLdap = false;
		mSparrow = false;
		super.cleanup();
	}
}
