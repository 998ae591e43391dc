/*
 * A group whose members are the destinations of its membership links.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSGroup;

/**
 * A group as a session read it.
 */
public class DSGroupImpl extends DSLoginPrincipalImpl implements DSGroup
{
    public DSGroupImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }

    public DSObjectIterator getMembers(DSSelectSet select) throws DSException
    {
        // A max count of 0 returns every member.
        return getDestinations("membership", 0, select);
    }

    public boolean containsMember(DSLoginPrincipal principal) throws DSException
    {
        // Goes the other way, through the principal's groups, which include groups reached through
        // other groups, so indirect membership also counts. Handles are compared, not objects.
        DSObjectIterator groups = principal.getGroups(DSSelectSet.NO_PROPERTIES);
        while (groups.hasNext()) {
            if (groups.nextObject().getHandle().equals(getHandle())) return true;
        }
        return false;
    }
}
