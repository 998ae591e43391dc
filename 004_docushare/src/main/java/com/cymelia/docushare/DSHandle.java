package com.cymelia.docushare;

import java.io.Serializable;

/**
 * Names one object as its class name and its index within that class, written "Class-index",
 * for example "Document-12". The server ID, when known, tells which server holds the object; it
 * takes no part in equality.
 */
public class DSHandle implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String className;
    private final long index;
    private final DSServerID serverID;

    /**
     * Parses "Class-index". A string without a class name, a hyphen or a numeric index throws
     * IllegalArgumentException.
     */
    public DSHandle(String handle)
    {
        if (handle == null) throw new NullPointerException();
        int dash = handle.lastIndexOf('-');
        if (dash <= 0 || dash == handle.length() - 1) {
            throw new IllegalArgumentException("Not a handle: " + handle);
        }
        this.className = handle.substring(0, dash);
        try {
            this.index = Long.parseLong(handle.substring(dash + 1));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a handle: " + handle);
        }
        this.serverID = null;
    }

    public DSHandle(String className, long index)
    {
        this(className, index, null);
    }

    public DSHandle(String className, long index, DSServerID serverID)
    {
        if (className == null) throw new NullPointerException();
        this.className = className;
        this.index = index;
        this.serverID = serverID;
    }

    public String getClassName()
    {
        return className;
    }

    public long getIndex()
    {
        return index;
    }

    public DSServerID getServerID()
    {
        return serverID;
    }

    public String toString()
    {
        return className + "-" + index;
    }

    /**
     * The handle as it goes into URLs: "Class-index".
     */
    public String toExternalForm()
    {
        return toString();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof DSHandle)) return false;
        DSHandle h = (DSHandle)o;
        return index == h.index && className.equals(h.className);
    }

    public int hashCode()
    {
        return className.hashCode() * 31 + (int)(index ^ (index >>> 32));
    }
}
