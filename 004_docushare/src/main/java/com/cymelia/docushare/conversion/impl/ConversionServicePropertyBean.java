package com.cymelia.docushare.conversion.impl;

import java.io.Serializable;

/**
 * The settings of the conversion service ("conversion"): its log level.
 */
public class ConversionServicePropertyBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private String logLevel = "INFO";

    public String getLoggingLevel() { return logLevel; }

    public void setLoggingLevel(String logLevel) { this.logLevel = logLevel; }
}
