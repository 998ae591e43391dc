/*
 * Typed view of the web app's per-domain settings. Each getter reads a string by key from
 * PropertyBean, passing a default, and converts it with Boolean.valueOf or Integer.parseInt. Each
 * setter writes the key back through PropertyBean's typed set. ServicePage.getAmberIConfigurable
 * builds a fresh bean for every getConfig call and loads it from the domain's properties file when
 * that file exists. It stores the bean on setConfig, so changes reach the file only through that
 * store call.
 */
package com.cymelia.docushare.amber.jmx.settings;

import com.cymelia.docushare.util.PropertyBean;

/**
 * The web app's settings for a domain ("Amber"), held as strings; a key never set, or set to
 * null, gives its default.
 */
public class AmberSettingsBean extends PropertyBean
{
    /**
     * Fixed so that a serialized bean stays readable after compatible changes to the class.
     */
    static final long serialVersionUID = 1L;

    public AmberSettingsBean()
    {
        // A new bean holds no keys, so every getter returns its default until values are loaded or
        // set.
        super("Web app settings");
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case: a stored "yes" or "1" reads as
     * false, not as the default.
     */
    public boolean getContentListingShowAll() { return Boolean.valueOf(get("contentListingShowAll", "false")).booleanValue(); }
    /**
     * The setter overloads take primitive values, so null cannot be passed for boolean or int
     * keys; only the String setters can reset a key to its default.
     */
    public void setContentListingShowAll(boolean value) { set("contentListingShowAll", value); }
    public String getDefaultBGColor() { return get("defaultBGColor", "#FFFFFF"); }
    public void setDefaultBGColor(String value) { set("defaultBGColor", value); }
    public String getDefaultBackground() { return get("defaultBackground", ""); }
    public void setDefaultBackground(String value) { set("defaultBackground", value); }
    public String getDownloadFilenameTitle() { return get("downloadFilenameTitle", "filename"); }
    public void setDownloadFilenameTitle(String value) { set("downloadFilenameTitle", value); }
    /**
     * A stored "250" gives 250, but an empty or non-numeric value makes Integer.parseInt throw
     * NumberFormatException instead of falling back to 100.
     */
    public int getDragAndDropFileLimit() { return Integer.parseInt(get("dragAndDropFileLimit", "100")); }
    public void setDragAndDropFileLimit(int value) { set("dragAndDropFileLimit", value); }
    public boolean getDynamicVdfUpdate() { return Boolean.valueOf(get("dynamicVdfUpdate", "false")).booleanValue(); }
    public void setDynamicVdfUpdate(boolean value) { set("dynamicVdfUpdate", value); }
    /**
     * This key has no typed setter in this class; the getter still counts as a bean property for
     * Introspector.
     */
    public boolean getEnableBasicAuth() { return Boolean.valueOf(get("enableBasicAuth", "false")).booleanValue(); }
    /**
     * One of three flags here whose default is true, with enableJavaScript and
     * enablePersonalCollection; the others default to false.
     */
    public boolean getEnableByteRanges() { return Boolean.valueOf(get("enableByteRanges", "true")).booleanValue(); }
    public void setEnableByteRanges(boolean value) { set("enableByteRanges", value); }
    public boolean getEnableCheckoutOfficeIntegration() { return Boolean.valueOf(get("enableCheckoutOfficeIntegration", "false")).booleanValue(); }
    public void setEnableCheckoutOfficeIntegration(boolean value) { set("enableCheckoutOfficeIntegration", value); }
    public boolean getEnableDocumentViewer() { return Boolean.valueOf(get("enableDocumentViewer", "false")).booleanValue(); }
    public void setEnableDocumentViewer(boolean value) { set("enableDocumentViewer", value); }
    public boolean getEnableFtpScanning() { return Boolean.valueOf(get("enableFtpScanning", "false")).booleanValue(); }
    public void setEnableFtpScanning(boolean value) { set("enableFtpScanning", value); }
    public boolean getEnableGetsClean() { return Boolean.valueOf(get("enableGetsClean", "false")).booleanValue(); }
    public void setEnableGetsClean(boolean value) { set("enableGetsClean", value); }
    public boolean getEnableHTMLView() { return Boolean.valueOf(get("enableHTMLView", "false")).booleanValue(); }
    public void setEnableHTMLView(boolean value) { set("enableHTMLView", value); }
    public boolean getEnableImageInHomePage() { return Boolean.valueOf(get("enableImageInHomePage", "false")).booleanValue(); }
    public void setEnableImageInHomePage(boolean value) { set("enableImageInHomePage", value); }
    public boolean getEnableJavaScript() { return Boolean.valueOf(get("enableJavaScript", "true")).booleanValue(); }
    public void setEnableJavaScript(boolean value) { set("enableJavaScript", value); }
    public boolean getEnableLongNameForShortName() { return Boolean.valueOf(get("enableLongNameForShortName", "false")).booleanValue(); }
    public void setEnableLongNameForShortName(boolean value) { set("enableLongNameForShortName", value); }
    public boolean getEnableMultipleGroupManagers() { return Boolean.valueOf(get("enableMultipleGroupManagers", "false")).booleanValue(); }
    public void setEnableMultipleGroupManagers(boolean value) { set("enableMultipleGroupManagers", value); }
    public boolean getEnablePersonalCollection() { return Boolean.valueOf(get("enablePersonalCollection", "true")).booleanValue(); }
    public void setEnablePersonalCollection(boolean value) { set("enablePersonalCollection", value); }
    public boolean getEnableRemoteUser() { return Boolean.valueOf(get("enableRemoteUser", "false")).booleanValue(); }
    public void setEnableRemoteUser(boolean value) { set("enableRemoteUser", value); }
    public boolean getEnableRouting() { return Boolean.valueOf(get("enableRouting", "false")).booleanValue(); }
    public void setEnableRouting(boolean value) { set("enableRouting", value); }
    public boolean getEnableSmbScanning() { return Boolean.valueOf(get("enableSmbScanning", "false")).booleanValue(); }
    public void setEnableSmbScanning(boolean value) { set("enableSmbScanning", value); }
    public boolean getEnableTitleViewOfficeIntegration() { return Boolean.valueOf(get("enableTitleViewOfficeIntegration", "false")).booleanValue(); }
    public void setEnableTitleViewOfficeIntegration(boolean value) { set("enableTitleViewOfficeIntegration", value); }
    public boolean getEnableWYSIWYG() { return Boolean.valueOf(get("enableWYSIWYG", "false")).booleanValue(); }
    public void setEnableWYSIWYG(boolean value) { set("enableWYSIWYG", value); }
    /**
     * The empty default is returned as is, so an unset key never yields null here.
     */
    public String getHeaderContentSecurityPolicy() { return get("headerContentSecurityPolicy", ""); }
    public void setHeaderContentSecurityPolicy(String value) { set("headerContentSecurityPolicy", value); }
    public String getHomePage() { return get("homePage", "classicDS"); }
    public void setHomePage(String value) { set("homePage", value); }
    public String getHomePageImageURL() { return get("homePageImageURL", ""); }
    public void setHomePageImageURL(String value) { set("homePageImageURL", value); }
    public String getLoggingLevel() { return get("loggingLevel", "INFO"); }
    public void setLoggingLevel(String value) { set("loggingLevel", value); }
    /**
     * The default delimiter is a comma; the string is returned as stored, so a multi-character
     * value is kept whole.
     */
    public String getMailListDelimiter() { return get("mailListDelimiter", ","); }
    public void setMailListDelimiter(String value) { set("mailListDelimiter", value); }
    /**
     * Parsed like dragAndDropFileLimit: "7" when unset, and a non-numeric stored value throws
     * NumberFormatException.
     */
    public int getNewCache() { return Integer.parseInt(get("newCache", "7")); }
    public void setNewCache(int value) { set("newCache", value); }
    /**
     * Returned as stored, with "Lax" as the default; no check on the value is made here.
     */
    public String getSameSiteCookieValue() { return get("sameSiteCookieValue", "Lax"); }
    public void setSameSiteCookieValue(String value) { set("sameSiteCookieValue", value); }
    /**
     * Like the other flags, any value other than "true" in any case reads as false.
     */
    public boolean getStripDomain() { return Boolean.valueOf(get("stripDomain", "false")).booleanValue(); }
    public void setStripDomain(boolean value) { set("stripDomain", value); }
}
