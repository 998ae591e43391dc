package com.cymelia.docushare.finder;

import java.io.Serializable;

/**
 * The settings of the finder service ("finder"): its log level.
 */
public class FinderServiceConfigBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private String logLevel = "INFO";

    public String getLoggingLevel() { return logLevel; }

    public void setLoggingLevel(String logLevel) { this.logLevel = logLevel; }
}
