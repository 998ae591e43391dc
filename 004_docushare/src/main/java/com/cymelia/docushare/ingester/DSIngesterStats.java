package com.cymelia.docushare.ingester;

import java.io.Serializable;

/**
 * How many objects the ingester has taken in, and how many it could not.
 */
public class DSIngesterStats implements Serializable
{
    static final long serialVersionUID = 1L;

    public int ingestedCount;
    public int failedCount;

    public DSIngesterStats(int ingestedCount, int failedCount)
    {
        this.ingestedCount = ingestedCount;
        this.failedCount = failedCount;
    }
}
