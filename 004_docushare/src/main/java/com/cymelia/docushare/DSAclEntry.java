/*
 * Pairs a principal with a permission bit mask and answers each permission question by testing one
 * bit: 1 for write, 2 for read, 4 for manage. Equality and hash use both fields, so two entries
 * for one principal with different masks are unequal.
 */
package com.cymelia.docushare;

import java.io.Serializable;

/**
 * One access control entry: a principal (user or group) and the permissions it holds as a bit
 * mask.
 */
public class DSAclEntry implements Serializable
{
    static final long serialVersionUID = 1L;

    public DSHandle principal;
    public int permissions;

    public DSAclEntry(DSHandle principal, int permissions)
    {
        this.principal = principal;
        this.permissions = permissions;
    }

    public boolean hasWriteObjectPermission()
    {
        return (permissions & 1) != 0;
    }

    /**
     * Tests the same bit as hasWriteObjectPermission, so the two always agree; likewise the two
     * read checks share bit 2.
     */
    public boolean hasWriteLinkedPermission()
    {
        return (permissions & 1) != 0;
    }

    public boolean hasReadObjectPermission()
    {
        return (permissions & 2) != 0;
    }

    public boolean hasReadLinkedPermission()
    {
        return (permissions & 2) != 0;
    }

    public boolean hasManagePermission()
    {
        return (permissions & 4) != 0;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof DSAclEntry)) return false;
        DSAclEntry e = (DSAclEntry)o;
        // A null principal throws NullPointerException here.
        return principal.equals(e.principal) && permissions == e.permissions;
    }

    public int hashCode()
    {
        // Example: two entries for the same principal with masks 3 and 1 hash differently, because
        // the mask is XORed in.
        return principal.hashCode() ^ permissions;
    }

    public String toString()
    {
        return principal + ":" + permissions;
    }
}
