package com.cymelia.docushare;

import java.io.Serializable;

/**
 * Progress of rebuilding a whole search index. The state uses the values of
 * index.IndexingThreadStats; 2 means the rebuild is running.
 */
public class DSReindexAllStatus implements Serializable
{
    static final long serialVersionUID = 1L;

    private final int state;

    public DSReindexAllStatus(int state)
    {
        this.state = state;
    }

    public int getstate()
    {
        return state;
    }
}
