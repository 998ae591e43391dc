// Stand-in for the wiki engine's settings bean, as its settings service ("Sparrow") hands it out.
package com.parc.sparrow.config;

import com.cymelia.docushare.util.PropertyBean;

/**
 * STAND-IN for the wiki engine's settings (the engine is not rebuilt here): named string
 * settings such as LOG_LEVEL and sparrow.url.home, and the web app's URL, path, rendition and
 * versions settings.
 */
public class InteractPropertyBean extends PropertyBean
{
    static final long serialVersionUID = 1L;

    public InteractPropertyBean()
    {
        super("Wiki settings");
    }

    public String getProperty(String name)
    {
        return valueMap.getProperty(name, name.equals("LOG_LEVEL") ? "INFO" : "");
    }

    public void setProperty(String name, String value)
    {
        valueMap.setProperty(name, value);
    }

    public void setServletBasePath(String path) { setProperty("servletBasePath", path); }

    public String getDSServletUrl() { return getProperty("dsServletUrl"); }

    public void setDSServletUrl(String url) { setProperty("dsServletUrl", url); }

    public String getMaxVersions() { return getProperty("maxVersions"); }

    public void setMaxVersions(String count) { setProperty("maxVersions", count); }

    public String getXmlRendition() { return getProperty("xmlRendition"); }

    public void setXmlRendition(String rendition) { setProperty("xmlRendition", rendition); }
}
