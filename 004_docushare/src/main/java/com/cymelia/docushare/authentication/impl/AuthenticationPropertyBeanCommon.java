package com.cymelia.docushare.authentication.impl;

import java.io.Serializable;

/**
 * The settings of the authentication service that all its domains share: its log level.
 */
public class AuthenticationPropertyBeanCommon implements Serializable
{
    static final long serialVersionUID = 1L;

    private String logLevel = "INFO";

    public String getLogLevel() { return logLevel; }

    public void setLogLevel(String logLevel) { this.logLevel = logLevel; }
}
