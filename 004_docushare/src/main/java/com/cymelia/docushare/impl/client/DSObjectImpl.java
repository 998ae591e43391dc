package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.impl.DbSelectSetFH;
import com.cymelia.docushare.jobservice.DSChangeOwnerJobState;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.property.DSPropDesc;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object as a session read it: its handle and the properties read with it.
 */
public class DSObjectImpl implements DSObject
{
    protected final DSSessionImpl session;
    protected final DbResultItem item;

    public DSObjectImpl(DSSessionImpl session, DbResultItem item)
    {
        this.session = session;
        this.item = item;
    }

    public DSHandle getHandle()
    {
        return item.getHandle();
    }

    /**
     * A property read with the object, reading it from the server when it wasn't.
     */
    protected Object getProperty(String name) throws DSException
    {
        Map properties = item.getProperties();
        if (!properties.containsKey(name)) {
            DbResultItem[] read = session.loadItems(new DSHandle[] { getHandle() },
                new DbSelectSetFH(new DSSelectSet(name), new DSSelectSet(), false));
            properties.put(name, read[0].getProperties().get(name));
        }
        return properties.get(name);
    }

    public Object getPropValue(String name) throws DSException
    {
        return getProperty(name);
    }

    public DSLoginPrincipal getOwner() throws DSException
    {
        DSHandle owner = (DSHandle)getProperty("owner");
        return owner == null ? null : (DSLoginPrincipal)session.makeEmptyObject(owner);
    }

    public DSPropDesc[] getPropDescs() throws DSException
    {
        return ((DSClassImpl)session.getDSClass(getHandle().getClassName())).getPropDescs();
    }

    /**
     * Gives the object, and the objects reached from it by the link types, to the new owner;
     * with sameOwnerOnly only those owned by this object's owner change hands. The state's report
     * holds the last object changed.
     */
    public void setOwnerJob(DSLoginPrincipal newOwner, String[] linkTypes, boolean sameOwnerOnly,
                            DSChangeOwnerJobState state)
        throws DSException
    {
        DSHandle oldOwner = (DSHandle)getProperty("owner");
        List<DSHandle> todo = new ArrayList<DSHandle>();
        List<DSHandle> seen = new ArrayList<DSHandle>();
        todo.add(getHandle());
        Map<String, Object> change = new HashMap<String, Object>();
        change.put("owner", newOwner.getHandle());
        try {
            while (!todo.isEmpty()) {
                DSHandle h = todo.remove(0);
                if (seen.contains(h)) continue;
                seen.add(h);
                DbResultItem read = session.loadItems(new DSHandle[] { h },
                    new DbSelectSetFH(new DSSelectSet("owner"), new DSSelectSet(), true))[0];
                Object owner = read.getProperties().get("owner");
                if (!sameOwnerOnly || oldOwner == null || oldOwner.equals(owner)) {
                    session.getbsession().setProperties(h, change);
                    DSAclEntry[] acl = read.getAclEntries();
                    state.changeReport = new DbConnection.LinkACLChangeReport(h, acl, acl);
                }
                if (linkTypes != null) {
                    for (int i = 0; i < linkTypes.length; i++) {
                        DSHandle[] next = session.getLinks(h, linkTypes[i], true);
                        for (int j = 0; j < next.length; j++) todo.add(next[j]);
                    }
                }
            }
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
        state.state = 2;
    }
}
