/*
 * Wraps a job's numeric id; equality compares only the id, and toString gives, for example,
 * "Job-42".
 */
package com.cymelia.docushare;

import java.io.Serializable;

/**
 * Names one queued background job.
 */
public class DSBackgroundJobID implements Serializable
{
    static final long serialVersionUID = 1L;

    private final long id;

    public DSBackgroundJobID(long id)
    {
        this.id = id;
    }

    public long getID()
    {
        return id;
    }

    public boolean equals(Object o)
    {
        return (o instanceof DSBackgroundJobID) && ((DSBackgroundJobID)o).id == id;
    }

    public int hashCode()
    {
        // Folds the long's high 32 bits into its low ones, as Long.hashCode does.
        return (int)(id ^ (id >>> 32));
    }

    public String toString()
    {
        return "Job-" + id;
    }
}
