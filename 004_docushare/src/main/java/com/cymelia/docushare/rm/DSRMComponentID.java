/*
 * Wraps the string id of a records-store location. Equality and hash code follow that string, so
 * two instances made from the same id work as the same map or set key.
 */
package com.cymelia.docushare.rm;

import java.io.Serializable;

/**
 * Names a location (file plan component) of the records store.
 */
public class DSRMComponentID implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String id;

    public DSRMComponentID(String id)
    {
        this.id = id;
    }

    public String toString()
    {
        return id;
    }

    public boolean equals(Object o)
    {
        return o instanceof DSRMComponentID && id.equals(((DSRMComponentID)o).id);
    }

    public int hashCode()
    {
        return id.hashCode();
    }
}
