package com.cymelia.docushare.search.server;

import java.io.Serializable;

/**
 * The settings of the search service ("SearchServer"): its log level.
 */
public class SearchServerIdolProperties implements Serializable
{
    static final long serialVersionUID = 1L;

    private String logLevel = "INFO";

    public String getlogLevel() { return logLevel; }

    public void setlogLevel(String logLevel) { this.logLevel = logLevel; }
}
