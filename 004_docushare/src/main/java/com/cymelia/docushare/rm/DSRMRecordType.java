/*
 * Wraps the string id of a record type. Equality and hash code follow that string, so instances
 * with the same id are interchangeable as keys.
 */
package com.cymelia.docushare.rm;

import java.io.Serializable;

/**
 * Names a record type.
 */
public class DSRMRecordType implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String id;

    public DSRMRecordType(String id)
    {
        this.id = id;
    }

    public String toString()
    {
        return id;
    }

    public boolean equals(Object o)
    {
        return o instanceof DSRMRecordType && id.equals(((DSRMRecordType)o).id);
    }

    public int hashCode()
    {
        return id.hashCode();
    }
}
