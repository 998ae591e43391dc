package com.cymelia.docushare.index;

import java.io.Serializable;

/**
 * The full-text index server's work: objects indexed, failures and the words it knows.
 */
public class FulltextIndexStats implements Serializable
{
    static final long serialVersionUID = 1L;

    public int indexedCount;
    public int failedCount;
    public int termCount;

    public FulltextIndexStats(int indexedCount, int failedCount, int termCount)
    {
        this.indexedCount = indexedCount;
        this.failedCount = failedCount;
        this.termCount = termCount;
    }
}
