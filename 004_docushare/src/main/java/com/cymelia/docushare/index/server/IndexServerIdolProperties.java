package com.cymelia.docushare.index.server;

import java.io.Serializable;

/**
 * The settings of the index service ("IndexServer"): its log level.
 */
public class IndexServerIdolProperties implements Serializable
{
    static final long serialVersionUID = 1L;

    private String logLevel = "INFO";

    public String getlogLevel() { return logLevel; }

    public void setlogLevel(String logLevel) { this.logLevel = logLevel; }
}
