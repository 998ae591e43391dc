package com.cymelia.docushare.recordsmgmt;

import java.io.Serializable;

/**
 * The settings of the records management service ("RecordsMgmt"): its log level.
 */
public class DSRMEPropertyBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private String logLevel = "INFO";

    public String getLogLevel() { return logLevel; }

    public void setLogLevel(String logLevel) { this.logLevel = logLevel; }
}
