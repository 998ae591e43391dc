package com.cymelia.docushare.index;

import java.io.Serializable;

/**
 * An index's size: how many objects it holds.
 */
public class IndexStats implements Serializable
{
    static final long serialVersionUID = 1L;

    public String indexName;
    public int documentCount;

    public IndexStats(String indexName, int documentCount)
    {
        this.indexName = indexName;
        this.documentCount = documentCount;
    }
}
