/*
 * Client-side user object that reads its user name and active flag from its item. It answers
 * admin-role checks by walking the user's group memberships. isAdmin takes a bit mask: bit 0
 * stands for Group-1, bit 1 for Group-2 and bit 2 for Group-3.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSUser;

/**
 * A user as a session read it. The admin roles are memberships of Group-1 (site), Group-2
 * (content) and Group-3 (account administrators); the built-in administrator holds them all.
 */
public class DSUserImpl extends DSLoginPrincipalImpl implements DSUser
{
    private static final DSHandle[] ADMIN_GROUPS = {
        new DSHandle("Group", 1L), new DSHandle("Group", 2L), new DSHandle("Group", 3L) };

    public DSUserImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }

    public String getUserName() throws DSException
    {
        return (String)get("username");
    }

    public boolean getIsActive() throws DSException
    {
        // Only an explicit FALSE makes the user inactive; a missing or non-Boolean value counts as
        // active.
        return !Boolean.FALSE.equals(get("isActive"));
    }

    public boolean isGuestUser()
    {
        return getHandle().equals(new DSHandle("User", 1L));
    }

    public boolean isAdmin(int roles) throws DSException
    {
        // For the admin handle any of the three low bits suffices, with no group lookup; e.g.
        // roles 4 gives true and roles 8 gives false.
        if (getHandle().equals(admin_handle)) return (roles & 7) != 0;
        DSObjectIterator groups = getGroups(DSSelectSet.NO_PROPERTIES);
        while (groups.hasNext()) {
            DSHandle g = groups.nextObject().getHandle();
            for (int i = 0; i < ADMIN_GROUPS.length; i++) {
                // Group i+1 matches bit i, so roles 2 is true only for a member of Group-2.
                if (g.equals(ADMIN_GROUPS[i]) && (roles & (1 << i)) != 0) return true;
            }
        }
        return false;
    }
}
