package com.cymelia.docushare.fulltextsearch.server;

import com.cymelia.docushare.util.PropertyBean;

/**
 * The settings of the full-text search service ("FulltextSearchServer"): the search engine it
 * asks, the locales of content and property searches, its tracing and its log level.
 * Held as strings; a key never set, or set to null, gives its default.
 */
public class FulltextSearchConfig extends PropertyBean
{
    static final long serialVersionUID = 1L;

    public FulltextSearchConfig()
    {
        super("Full-text search settings");
    }

    public String getverbose() { return valueMap.getProperty("verbose", "false"); }

    public void setverbose(String value) { set("verbose", value); }

    public String gettiming() { return valueMap.getProperty("timing", "false"); }

    public void settiming(String value) { set("timing", value); }

    public String getzkHosts() { return valueMap.getProperty("zkHosts", ""); }

    public void setzkHosts(String value) { set("zkHosts", value); }

    public String getsolrURL() { return valueMap.getProperty("solrURL", "http://localhost:8983/solr"); }

    public void setsolrURL(String value) { set("solrURL", value); }

    public String getsearchProvider() { return valueMap.getProperty("searchProvider", "solr"); }

    public void setsearchProvider(String value) { set("searchProvider", value); }

    public String getContentSearchLocales() { return valueMap.getProperty("contentSearchLocales", "en"); }

    public void setContentSearchLocales(String value) { set("contentSearchLocales", value); }

    public String getPropertySearchLocales() { return valueMap.getProperty("propertySearchLocales", "en"); }

    public void setPropertySearchLocales(String value) { set("propertySearchLocales", value); }

    public String getLogLevel() { return valueMap.getProperty("logLevel", "INFO"); }

    public void setLogLevel(String value) { set("logLevel", value); }
}
