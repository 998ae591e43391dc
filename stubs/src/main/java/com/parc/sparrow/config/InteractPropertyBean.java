// Stand-in for the wiki engine's settings bean, as its settings service ("Sparrow") hands it out.
package com.parc.sparrow.config;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * STAND-IN for the wiki engine's settings (the engine is not rebuilt here): named string
 * settings such as LOG_LEVEL and sparrow.url.home, and the web app's URL, path, rendition and
 * versions settings.
 */
public class InteractPropertyBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private final Properties properties = new Properties();

    public String getProperty(String name)
    {
        return properties.getProperty(name, name.equals("LOG_LEVEL") ? "INFO" : "");
    }

    public void setProperty(String name, String value)
    {
        properties.setProperty(name, value);
    }

    public void setServletBasePath(String path) { setProperty("servletBasePath", path); }

    public String getDSServletUrl() { return getProperty("dsServletUrl"); }

    public void setDSServletUrl(String url) { setProperty("dsServletUrl", url); }

    public String getMaxVersions() { return getProperty("maxVersions"); }

    public void setMaxVersions(String count) { setProperty("maxVersions", count); }

    public String getXmlRendition() { return getProperty("xmlRendition"); }

    public void setXmlRendition(String rendition) { setProperty("xmlRendition", rendition); }

    public void store(String propertiesFileName) throws IOException
    {
        try (FileOutputStream out = new FileOutputStream(propertiesFileName)) {
            properties.store(out, "Wiki settings");
        }
    }

    public void load(String propertiesFileName) throws IOException
    {
        try (FileInputStream in = new FileInputStream(propertiesFileName)) {
            properties.load(in);
        }
    }
}
