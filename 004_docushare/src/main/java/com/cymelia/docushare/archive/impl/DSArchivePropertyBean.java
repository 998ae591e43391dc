package com.cymelia.docushare.archive.impl;

import java.io.Serializable;

/**
 * The settings of the archive service ("dsarchive"): its log level.
 */
public class DSArchivePropertyBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private String logLevel = "INFO";

    public String getLogLevel() { return logLevel; }

    public void setLogLevel(String logLevel) { this.logLevel = logLevel; }
}
