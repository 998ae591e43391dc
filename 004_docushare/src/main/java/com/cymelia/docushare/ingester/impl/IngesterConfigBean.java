package com.cymelia.docushare.ingester.impl;

import java.io.Serializable;

/**
 * The settings of the ingester service ("IngesterService"): its log level.
 */
public class IngesterConfigBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private String logLevel = "INFO";

    public String getLogLevel() { return logLevel; }

    public void setLogLevel(String logLevel) { this.logLevel = logLevel; }
}
