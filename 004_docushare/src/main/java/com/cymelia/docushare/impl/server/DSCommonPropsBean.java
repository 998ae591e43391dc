/*
 * Site-wide settings as typed getters and setters over the string store inherited from
 * PropertyBean. Each getter passes its key and a fallback to the inherited lookup. The boolean
 * setters write through set(), while the string and integer setters write valueMap directly.
 * Integer settings are parsed from their strings on every read. The password-policy getters have
 * no setters in this class.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.object.DSPasswordConstraints;
import com.cymelia.docushare.util.PropertyBean;

/**
 * The site-wide settings ("Common"): the site and federation names, who may see the site, the
 * default login domain and the password policy. Held as strings; a key never set gives its
 * default.
 */
public class DSCommonPropsBean extends PropertyBean implements DSPasswordConstraints
{
    static final long serialVersionUID = 1L;

    public DSCommonPropsBean()
    {
        super("Common settings");
    }

    public String getSiteName() { return get("siteName", "Site"); }
    public void setSiteName(String siteName) { valueMap.setProperty("siteName", siteName); }
    public String getSiteDescription() { return get("siteDescription", ""); }
    /**
     * "public" lets guests in; "private" asks everyone to sign in.
     */
    public String getSiteAccess() { return get("siteAccess", "private"); }
    public String getAccountAuthority() { return get("accountAuthority", "site"); }
    public String getFederationName() { return get("federationName", ""); }
    public String getFederationDescription() { return get("federationDescription", ""); }
    public String getFederatedRegistryAccess() { return get("federatedRegistryAccess", "private"); }
    public String getDefaultLoginDomain() { return get("defaultLoginDomain", "Local"); }

    /**
     * The brand name some pages show, empty for none.
     */
    public String getCompanyBrand() { return get("companyBrand", ""); }
    /**
     * Minutes of inactivity after which a web session ends.
     */
    public int getIdleMinutes() { return Integer.parseInt(get("idleMinutes", "60")); }
    /**
     * Stores the decimal string, so 30 becomes "30", which getIdleMinutes parses back to 30.
     */
    public void setIdleMinutes(int minutes) { valueMap.setProperty("idleMinutes", String.valueOf(minutes)); }
    /**
     * Display switches: the show-all, content-map and personal-trashcan views default to true,
     * while thumbnails and stack traces (below) default to false.
     */
    public boolean getDisplayShowAll() { return getBoolean("displayShowAll", true); }
    public void setDisplayShowAll(boolean b) { set("displayShowAll", b); }
    public boolean getViewContentMap() { return getBoolean("viewContentMap", true); }
    public void setViewContentMap(boolean b) { set("viewContentMap", b); }
    public boolean getViewPersonalTrashcan() { return getBoolean("viewPersonalTrashcan", true); }
    public void setViewPersonalTrashcan(boolean b) { set("viewPersonalTrashcan", b); }
    public boolean getViewThumbnails() { return getBoolean("viewThumbnails", false); }
    public void setViewThumbnails(boolean b) { set("viewThumbnails", b); }
    public boolean getEnableStackTrace() { return getBoolean("enableStackTrace", false); }
    public void setEnableStackTrace(boolean b) { set("enableStackTrace", b); }

    /**
     * Parsed on each call, so a stored value such as "abc" throws NumberFormatException rather
     * than falling back to 4.
     */
    public int getMinimumPasswordLength() { return Integer.parseInt(get("minimumPasswordLength", "4")); }
    /**
     * The alpha, numeric, punctuation and mixed-case rules default to false, so an unset policy
     * requires none of these character classes.
     */
    public boolean getMustContainAlpha() { return getBoolean("mustContainAlpha", false); }
    public boolean getMustContainNumeric() { return getBoolean("mustContainNumeric", false); }
    public boolean getMustContainPunctuation() { return getBoolean("mustContainPunctuation", false); }
    public boolean getMustContainMixedCase() { return getBoolean("mustContainMixedCase", false); }
    /**
     * Unlike the rules above, these two permissions default to true: unless set, username variants
     * and the current password are allowed.
     */
    public boolean getMayUseUsernameVariants() { return getBoolean("mayUseUsernameVariants", true); }
    public boolean getMayReuseCurrentPassword() { return getBoolean("mayReuseCurrentPassword", true); }
}
