package com.cymelia.docushare.impl.server;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * The object server's own settings ("DSServer"), held as strings; a key never set gives its
 * default.
 */
public class DSServerPropertyBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private Properties valueMap = new Properties();

    /**
     * The server's log level, "info" if none is set.
     */
    public String getLogLevel()
    {
        return valueMap.getProperty("logLevel", "info");
    }

    public void setLogLevel(String logLevel)
    {
        valueMap.setProperty("logLevel", logLevel);
    }

    public void store(String propertiesFileName) throws IOException
    {
        try (FileOutputStream out = new FileOutputStream(propertiesFileName)) {
            valueMap.store(out, "Object server settings");
        }
    }

    public void load(String propertiesFileName) throws IOException
    {
        try (FileInputStream in = new FileInputStream(propertiesFileName)) {
            valueMap.load(in);
        }
    }
}
