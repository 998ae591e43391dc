/*
 * Adds to DSObjectImpl the groups a user or group belongs to, found by following membership links
 * from member to group, and a user level check against the "userLevel" property.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A user or group as a session read it.
 */
public class DSLoginPrincipalImpl extends DSObjectImpl implements DSLoginPrincipal
{
    public DSLoginPrincipalImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }

    /**
     * The groups reached through membership links, the nearest first.
     */
    public DSObjectIterator getGroups(DSSelectSet select) throws DSException
    {
        List<DSHandle> groups = new ArrayList<DSHandle>();
        List<DSHandle> todo = new ArrayList<DSHandle>();
        todo.add(getHandle());
        // Breadth first: with user U in G1 and G1 in G2, the result is G1, G2. A group already
        // found is not queued again, so a membership cycle ends.
        while (!todo.isEmpty()) {
            // The false flag asks for sources, the groups that hold this handle as a member.
            DSHandle[] found = session.getLinks(todo.remove(0), "membership", false);
            for (int i = 0; i < found.length; i++) {
                if (!groups.contains(found[i])) {
                    groups.add(found[i]);
                    todo.add(found[i]);
                }
            }
        }
        return iterator(groups.toArray(new DSHandle[groups.size()]), select);
    }

    public boolean isUserLevel(String level) throws DSException
    {
        return level.equals(get("userLevel"));
    }
}
