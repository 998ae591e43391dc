package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.object.DSPasswordConstraints;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * The site-wide settings ("Common"): the site and federation names, who may see the site, the
 * default login domain and the password policy. Held as strings; a key never set gives its
 * default.
 */
public class DSCommonPropsBean implements DSPasswordConstraints, Serializable
{
    static final long serialVersionUID = 1L;

    private Properties valueMap = new Properties();

    private String get(String key, String def)
    {
        return valueMap.getProperty(key, def);
    }

    private boolean getBoolean(String key, boolean def)
    {
        return Boolean.valueOf(get(key, String.valueOf(def))).booleanValue();
    }

    private void setBoolean(String key, boolean value)
    {
        valueMap.setProperty(key, String.valueOf(value));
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
    public void setIdleMinutes(int minutes) { valueMap.setProperty("idleMinutes", String.valueOf(minutes)); }
    public boolean getDisplayShowAll() { return getBoolean("displayShowAll", true); }
    public void setDisplayShowAll(boolean b) { setBoolean("displayShowAll", b); }
    public boolean getViewContentMap() { return getBoolean("viewContentMap", true); }
    public void setViewContentMap(boolean b) { setBoolean("viewContentMap", b); }
    public boolean getViewPersonalTrashcan() { return getBoolean("viewPersonalTrashcan", true); }
    public void setViewPersonalTrashcan(boolean b) { setBoolean("viewPersonalTrashcan", b); }
    public boolean getViewThumbnails() { return getBoolean("viewThumbnails", false); }
    public void setViewThumbnails(boolean b) { setBoolean("viewThumbnails", b); }
    public boolean getEnableStackTrace() { return getBoolean("enableStackTrace", false); }
    public void setEnableStackTrace(boolean b) { setBoolean("enableStackTrace", b); }

    public int getMinimumPasswordLength() { return Integer.parseInt(get("minimumPasswordLength", "4")); }
    public boolean getMustContainAlpha() { return getBoolean("mustContainAlpha", false); }
    public boolean getMustContainNumeric() { return getBoolean("mustContainNumeric", false); }
    public boolean getMustContainPunctuation() { return getBoolean("mustContainPunctuation", false); }
    public boolean getMustContainMixedCase() { return getBoolean("mustContainMixedCase", false); }
    public boolean getMayUseUsernameVariants() { return getBoolean("mayUseUsernameVariants", true); }
    public boolean getMayReuseCurrentPassword() { return getBoolean("mayReuseCurrentPassword", true); }

    /**
     * Writes the keys that were set or loaded; defaults are not written.
     */
    public void store(String propertiesFileName) throws IOException
    {
        try (FileOutputStream out = new FileOutputStream(propertiesFileName)) {
            valueMap.store(out, "Common settings");
        }
    }

    /**
     * Adds the file's keys to those held, replacing any of the same name.
     */
    public void load(String propertiesFileName) throws IOException
    {
        try (FileInputStream in = new FileInputStream(propertiesFileName)) {
            valueMap.load(in);
        }
    }
}
