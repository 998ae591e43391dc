package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.util.PropertyBean;

/**
 * The object server's own settings ("DSServer"), held as strings; a key never set gives its
 * default.
 */
public class DSServerPropertyBean extends PropertyBean
{
    static final long serialVersionUID = 1L;

    public DSServerPropertyBean()
    {
        super("Object server settings");
    }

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
}
