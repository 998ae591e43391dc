/*
 * Keeps each index setting as a string under its own key in the inherited valueMap; every getter
 * reads one key with a fixed default, and every setter writes through the inherited set. No value
 * is parsed or range-checked here, so code that reads these settings must convert the strings
 * itself, for example turning the chunkSize default "10" into a number.
 */
package com.cymelia.docushare.fulltextindex.server;

import com.cymelia.docushare.util.PropertyBean;

/**
 * The settings of the full-text index service ("FulltextIndexServer"): how documents are
 * indexed (chunk size, queue, threads, time-out, content, summaries, file size limit, 0 for
 * none), the search engine it feeds and its log level.
 * Held as strings; a key never set, or set to null, gives its default.
 */
public class FulltextIndexConfig extends PropertyBean
{
    /**
     * Fixed so that a copy serialized earlier still deserializes; changing it makes Java reject
     * older serialized copies.
     */
    static final long serialVersionUID = 1L;

    public FulltextIndexConfig()
    {
        super("Full-text index settings");
    }

    /**
     * Each key name is written once in the getter and once in the setter; renaming it in only one
     * leaves the setter writing a key the getter never reads.
     */
    public String getchunkSize() { return valueMap.getProperty("chunkSize", "10"); }

    public void setchunkSize(String value) { set("chunkSize", value); }

    public String getenableContentIndexing() { return valueMap.getProperty("enableContentIndexing", "true"); }

    public void setenableContentIndexing(String value) { set("enableContentIndexing", value); }

    public String getgenerateSummary() { return valueMap.getProperty("generateSummary", "true"); }

    public void setgenerateSummary(String value) { set("generateSummary", value); }

    public String geteventQSize() { return valueMap.getProperty("eventQSize", "1000"); }

    public void seteventQSize(String value) { set("eventQSize", value); }

    public String getcoreThreadPoolSize() { return valueMap.getProperty("coreThreadPoolSize", "2"); }

    public void setcoreThreadPoolSize(String value) { set("coreThreadPoolSize", value); }

    /**
     * With the defaults the pool gets 2 core and 4 maximum threads; the two values are stored
     * independently and are not compared here.
     */
    public String getmaxThreadPoolSize() { return valueMap.getProperty("maxThreadPoolSize", "4"); }

    public void setmaxThreadPoolSize(String value) { set("maxThreadPoolSize", value); }

    public String gettimeout() { return valueMap.getProperty("timeout", "60"); }

    public void settimeout(String value) { set("timeout", value); }

    public String getcontentIndexMaxFileSize() { return valueMap.getProperty("contentIndexMaxFileSize", "0"); }

    public void setcontentIndexMaxFileSize(String value) { set("contentIndexMaxFileSize", value); }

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

    /**
     * Only this pair capitalizes the letter after get and set, while its key stays logLevel.
     */
    public String getLogLevel() { return valueMap.getProperty("logLevel", "INFO"); }

    public void setLogLevel(String value) { set("logLevel", value); }
}
