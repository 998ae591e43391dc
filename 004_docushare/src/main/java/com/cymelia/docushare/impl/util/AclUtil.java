package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSWeblogEntry;

/**
 * Access entries of new objects from the "inherit" choice of a form ("true" to take the
 * parent's entries).
 */
public class AclUtil
{
    /**
     * The parent's entries when the choice is to inherit, else null for the server's default
     * entries.
     */
    public static DSAclEntry[] calculateAclEntries(DSObject parent, String inherit, DSSession session)
        throws DSException
    {
        return Boolean.parseBoolean(inherit) ? parent.getAclEntries() : null;
    }

    /**
     * Keeps the choice on the entry ("inheritPermissions"), for when it is approved.
     */
    public static void persistPermissionPreference(DSWeblogEntry entry, String inherit) throws DSException
    {
        entry.set("inheritPermissions", Boolean.valueOf(Boolean.parseBoolean(inherit)));
        entry.save();
    }
}
