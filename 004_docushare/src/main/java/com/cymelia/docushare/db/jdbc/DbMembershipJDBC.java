package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;

import java.util.Date;
import java.util.Map;

/**
 *  tracks the "state" of a user (i.e. membership for authorization checking).
 */
public class DbMembershipJDBC implements DbMembership {
    /**
     * Admin flags are fixed in the constructor. The domain, RM roles, user level and password data
     * load lazily through getMissingProps.
     */
    private boolean isAdmin = false;
    private boolean isSiteAdmin = false;
    private boolean isContentAdmin = false;
    private boolean isAccountAdmin = false;
    private boolean isDomainSiteAdmin = false;
    private boolean isDomainContentAdmin = false;
    private boolean isDomainAccountAdmin = false;

    private DSHandle theUser;
    private DSHandle[] membership;
    private Map domainPrincipals;
    private String domain = null;
    private boolean userPropsSet = false;
    private boolean isRMContributor = false;
    private boolean isRMDeclaringContributor = false;
    private boolean isRMCoordinator = false;
    private boolean isRMAdmin = false;
    private String userLevel = null;
    private boolean isUser = false;
    private boolean changePassword = false;
    private Date passwordExpiration = null;
  

    /**
     *  constructor
     *
     *@param  domainPrincipals  Uses the domain site admin and domain content admin groups 
     *                            (for users who have been assigned one of these roles)
     *                            to set the isDomainSiteAdmin etc. for Ds Access
     *                            flags.
     */
    public DbMembershipJDBC(DbConnectionJDBC dbConnection, DSHandle theUser, 
                                String domain,
                                DSHandle[] groups, 
                                Map domainPrincipals) {
        // Only a principal whose class name is "User" gets the user-only properties loaded later.
        this.theUser = theUser;
        this.domain = domain;
        this.domainPrincipals = domainPrincipals;
        isUser = theUser.getClassName().equals("User");

        // The membership always ends with the principal itself; with null groups it is the only
        // entry.
        if (groups == null) {
            membership = new DSHandle[]{theUser};
        } else {
            membership = new DSHandle[groups.length + 1];
            for (int i = 0; i < groups.length; i++) {
                membership[i] = groups[i];
                // The guest user never gets any admin flag, whatever groups it is listed in.
                if (!theUser.equals(HandleHelper.guest_handle)) {
                    // guest user cant be admin
                    if (membership[i].equals(HandleHelper.site_admin_handle)) {
                        isAdmin = true;
                        isSiteAdmin = true;
                    }
                    if (membership[i].equals(HandleHelper.content_admin_handle)) {
                        isContentAdmin = true;
                    }
                    if (membership[i].equals(HandleHelper.account_admin_handle)) {
                        isAccountAdmin = true;
                    }
                    // Each domain flag needs the map to hold a domain version of the matching base
                    // group. With no such entry the lookup gives null and that flag stays false.
                    if (this.domainPrincipals!=null) {
                        if (membership[i].equals(getDomainPrincipal(HandleHelper.site_admin_handle))) {
                            isDomainSiteAdmin = true;
                        }
                        if (membership[i].equals(getDomainPrincipal(HandleHelper.content_admin_handle))) {
                            isDomainContentAdmin = true;
                        }
                        if (membership[i].equals(getDomainPrincipal(HandleHelper.account_admin_handle))) {
                            isDomainAccountAdmin = true;
                        }
                    }
                }
            }
            // The principal goes last, after all groups.
            membership[groups.length] = theUser;
        }

        // admin user is implicitly an admin - even if there are multiple 
        // domains. 
        //
        if (theUser.equals(HandleHelper.admin_handle)) {
            // This sets isAdmin but not isSiteAdmin.
            isAdmin = true;
        }
    }
    
    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * true if a member of site_admin group
     *
     */
    public boolean isSiteAdmin() {
        return isSiteAdmin;
    }
    
    /**
     * true if a member of content_admin group
     *
     */
    public boolean isContentAdmin() {
        return isContentAdmin;
    }

    /**
     * true if a member of account_admin group
     *
     */
    public boolean isAccountAdmin() {
        return isAccountAdmin;
    }

    /**
     * true if a member of the domain site_admin group (and domainPrincipals not null)
     *
     */
    public boolean isDomainSiteAdmin() {
        return isDomainSiteAdmin;
    }
    
    /**
     * true if a member of the domain content_admin group (and domainPrincipals not null)
     *
     */
    public boolean isDomainContentAdmin() {
        return isDomainContentAdmin;
    }

    /**
     * true if a member of the domain account_admin group (and domainPrincipals not null)
     *
     */
    public boolean isDomainAccountAdmin() {
        return isDomainAccountAdmin;
    }
    
    /**
     * true if any of the other admin booleans are true (site, content,
     * account, or domain versions of these)
     *
     */
    public boolean isAnyAdmin() {
        // isSiteAdmin is left out because it is only ever set together with isAdmin.
        return (isAdmin | 
                    isContentAdmin | 
                    isAccountAdmin | 
                    isDomainSiteAdmin | 
                    isDomainContentAdmin | 
                    isDomainAccountAdmin);
    }
    
    /**
     * return the user's own handle.
     *
     */
    public DSHandle getPrincipalHandle() {
        return theUser;
    }
    
    /**
     * return the handles for all the groups the user is a member of.
     *
     */
    public DSHandle[] getMembership() {
        return membership;
    }
    
    /**
     * If the domain is not known yet it is loaded. If the database has none, null is returned and
     * the next call queries again.
     */
    public String getDomain(DbConnection dbConnection) throws DSException {
        if (domain==null) {
            getMissingProps(dbConnection);
        }        
        return domain;
    }
    
    /**
     * performance optimization - dont go out to the database -- just
     * set this programmatically here.
     *
     */
    public void setDomain(String domain) {
        // A domain set here is kept, because getMissingProps only fills a null domain.
        this.domain = domain;
    }
    
    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * maps the given DSHandle to its domain version, if any.
     *
     */
    public DSHandle getDomainPrincipal(DSHandle whichKind) {
        // Gives null when there is no map or the map has no domain version of whichKind.
        if (domainPrincipals != null) {
            return (DSHandle)domainPrincipals.get(whichKind);
        }
        return null;
    }

    /**
     * true if can create autonomous contributions (not declared)
     *
     */
    public boolean isRMContributor(DbConnection connection) throws DSException {
	// For users the properties load once per object. For other principals nothing is loaded and
	// the initial false is returned.
	if (isUser && !userPropsSet) {
	    getMissingProps(connection);
	}
        return isRMContributor;
    }
    
    public boolean isRMDeclaringContributor(DbConnection connection) throws DSException {
	if (isUser && !userPropsSet) {
	    getMissingProps(connection);
	}
        return isRMDeclaringContributor;
    }

    /**
     * true if this user can be a record's owner.
     *
     */
    public boolean isRMCoordinator(DbConnection connection) throws DSException {
	if (isUser && !userPropsSet) {
	    getMissingProps(connection);
	}
        return isRMCoordinator;
    }

    /**
     * true if this user can set a record's owner.
     *
     */
    public boolean isRMAdmin(DbConnection connection) throws DSException {
	if (isUser && !userPropsSet) {
	    getMissingProps(connection);
	}
        return isRMAdmin;
    }
    
    /**
     * true if isRMContributor or isRMCoordinator or isRMAdmin are true.
     *
     */
    public boolean isAnyRMRole(DbConnection connection) throws DSException {
	if (isUser && !userPropsSet) {
	    getMissingProps(connection);
	}
        // isRMDeclaringContributor is not checked, since it is only true when isRMContributor is.
        return (isRMContributor | isRMCoordinator | isRMAdmin);
    }

    /**
     * true if user level is minimum.
     *
     */
    public boolean isMinimumUser(DbConnection connection) throws DSException {
	// The level checks load on a null userLevel rather than on userPropsSet, so a user with no
	// level in the database causes a load on every call.
	if (isUser && userLevel == null) {
	    getMissingProps(connection);
	}
        return(userLevel.equals("minimum"));
    }

    /**
     * true if user level is dsLimited.
     *
     */
    public boolean isDSLimitedUser(DbConnection connection) throws DSException {
	if (isUser && userLevel == null) {
	    getMissingProps(connection);
	}
        return(userLevel.equals("dsLimited"));
    }

    /**
     * true if user level is imageManager
     *
     */
    public boolean isImageManagerUser(DbConnection connection) throws DSException {
	if (isUser && userLevel == null) {
	    getMissingProps(connection);
	}
        return(userLevel.equals("imageManager"));
    }

    /**
     * true if user level is dsFull
     *
     */
    public boolean isDSFullUser(DbConnection connection) throws DSException {
	if (isUser && userLevel == null) {
	    getMissingProps(connection);
	}
        return(userLevel.equals("dsFull"));
    }

    /**
     * true if user level is cpx
     *
     */
    public boolean isCPXUser(DbConnection connection) throws DSException {
	if (isUser && userLevel == null) {
	    getMissingProps(connection);
	}
        return(userLevel.equals("cpx"));
    }
    
    /**
     * true if user is flagged - must change password 
     * upon next login attempt.
     *
     */
    public boolean changePasswordAtLogin(DbConnection connection) throws DSException {
	if (isUser && !userPropsSet) {
	    getMissingProps(connection);
	}
        return changePassword;
    }

    /**
     * the date when the user's password will expire.
     *
     */
    public Date getPasswordExpiration(DbConnection connection) throws DSException {
	if (isUser && !userPropsSet) {
	    getMissingProps(connection);
	}
        return passwordExpiration;
    }
    
    /**
     * Reports whether lazy loading is complete. Users need their user props, level and domain;
     * other principals only need a domain.
     */
    public boolean isLoaded() {
    	if (isUser) {
    	    return(userPropsSet && userLevel != null && domain != null);
    	}
        return (domain != null);
    }
    
    /**
     * 
     * loads the domain and, for users, the RM roles, user level and
     * password settings from the database.
     */
    private void getMissingProps(DbConnection connection) throws DSException {
	// Any failure, including a missing connection, reaches the caller as a DSException "Couldn't
	// get properties" with the cause attached.
	DbResultItem resultItem = null;
	try {
            if (connection==null) {
                throw new DSException(6, "Needed a connection but you didn't supply one.");
            }
            resultItem = connection.loadProperties(theUser,
		new DSSelectSet(new String[] {"domain", "isRMContributorEnabled", "isRMCoordinatorEnabled", "isRMAdminEnabled", "canDeclareIfContributor", "userLevel", "changePasswordAtLogin", "passwordExpiration"}),
		this);
	} catch (Exception e) {
		throw new DSException("Couldn't get properties", e);
	}
        // Only a missing domain is filled, so a value from setDomain wins.
        if (domain==null)
            domain = (String)resultItem.getProperties().get("domain");
	if (isUser) {
	    // Flags are cleared first, so a property absent from the result reads as false or null
	    // rather than keeping an earlier value.
	    isRMContributor = false;
	    isRMDeclaringContributor = false;	    
	    isRMCoordinator = false;
	    isRMAdmin = false;
	    changePassword = false;
	    passwordExpiration = null;
	    if (resultItem.getProperties().get("isRMContributorEnabled")!=null)
		isRMContributor = ((Boolean)resultItem.getProperties().get("isRMContributorEnabled")).booleanValue();
	    // Declaring counts only for a contributor, so isRMContributor must be read before this
	    // line. canDeclareIfContributor on its own gives false.
	    if (resultItem.getProperties().get("canDeclareIfContributor")!=null)
		isRMDeclaringContributor = isRMContributor && ((Boolean)resultItem.getProperties().get("canDeclareIfContributor")).booleanValue();	    
	    if (resultItem.getProperties().get("isRMCoordinatorEnabled")!=null)
		isRMCoordinator = ((Boolean)resultItem.getProperties().get("isRMCoordinatorEnabled")).booleanValue();
	    if (resultItem.getProperties().get("isRMAdminEnabled")!=null)
		isRMAdmin = ((Boolean)resultItem.getProperties().get("isRMAdminEnabled")).booleanValue();
            if (resultItem.getProperties().get("changePasswordAtLogin")!=null)
    	        changePassword = ((Boolean)resultItem.getProperties().get("changePasswordAtLogin")).booleanValue();
            passwordExpiration = (Date)resultItem.getProperties().get("passwordExpiration");
            userLevel = (String)resultItem.getProperties().get("userLevel");
	    // Set even when userLevel came back null, so the user-props checks stop querying while the
	    // level checks may still query.
	    userPropsSet = true;
	}
    }

}
