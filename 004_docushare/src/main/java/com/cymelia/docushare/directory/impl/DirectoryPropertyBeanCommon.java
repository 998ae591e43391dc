package com.cymelia.docushare.directory.impl;

import java.io.Serializable;

/**
 * The settings of the directory service that all its providers share: its log level.
 */
public class DirectoryPropertyBeanCommon implements Serializable
{
    static final long serialVersionUID = 1L;

    private String logLevel = "INFO";

    public String getLogLevel() { return logLevel; }

    public void setLogLevel(String logLevel) { this.logLevel = logLevel; }
}
