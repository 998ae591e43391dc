package com.cymelia.docushare.nxindexservice;

import java.io.Serializable;

/**
 * The settings of the NX index service ("NXIndexService"): its log level.
 */
public class NXIndexConfigBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private String logLevel = "INFO";

    public String getLogLevel() { return logLevel; }

    public void setLogLevel(String logLevel) { this.logLevel = logLevel; }
}
