/*
 * Wraps a non-null server id string and compares ids without regard to case.
 */
package com.cymelia.docushare;

import java.io.Serializable;

/**
 * Names one object server as "host" or "host:port".
 */
public class DSServerID implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String id;

    public DSServerID(String id)
    {
        if (id == null) throw new NullPointerException();
        this.id = id;
    }

    public String toString()
    {
        return id;
    }

    public boolean equals(Object o)
    {
        return (o instanceof DSServerID) && id.equalsIgnoreCase(((DSServerID)o).id);
    }

    public int hashCode()
    {
        // Lowercases before hashing, so ids that equals treats as equal, such as "Host:80" and
        // "host:80", hash alike.
        return id.toLowerCase().hashCode();
    }
}
