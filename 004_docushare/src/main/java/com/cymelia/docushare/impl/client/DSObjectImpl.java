/*
 * Serves a single object's properties, links, ACL and permissions for one session. Properties come
 * from the item read with the object, are read one at a time from the server when missing, and are
 * overlaid by the changes set since. save sends those changes and merges them into the item.
 * Links, ACLs and permissions go to the session each time, and iterator turns lists of handles
 * into objects with a single load. setOwnerJob walks links to hand many objects to a new owner.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.db.jdbc.DbConnectionJDBC;
import com.cymelia.docushare.impl.DbSelectSetFH;
import com.cymelia.docushare.jobservice.DSChangeOwnerJobState;
import com.cymelia.docushare.property.DSPropDesc;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object as a session read it: its handle, the properties read with it, and the changes
 * set since, which save sends.
 */
public class DSObjectImpl implements DSObject
{
    protected final DSSessionImpl session;
    protected final DbResultItem item;
    /**
     * Keyed by the normalized property name. A key with a null value still counts as a change, so
     * get returns null for it.
     */
    private final Map<String, Object> changes = new HashMap<String, Object>();

    public DSObjectImpl(DSSessionImpl session, DbResultItem item)
    {
        this.session = session;
        this.item = item;
    }

    public DSHandle getHandle()
    {
        return item.getHandle();
    }

    public DSSession getSession()
    {
        return session;
    }

    /**
     * Objects are equal when they have the same handle.
     */
    public boolean equals(Object o)
    {
        // Any DSObject with the same handle is equal, whatever its Java class or session. hashCode
        // uses the handle too, so the two agree.
        return o instanceof DSObject && ((DSObject)o).getHandle().equals(getHandle());
    }

    public int hashCode()
    {
        return getHandle().hashCode();
    }

    public DSClass getDSClass() throws DSException
    {
        return session.getDSClass(getHandle().getClassName());
    }

    public boolean isTypeOf(String className) throws DSException
    {
        return session.isTypeOf(getHandle().getClassName(), className);
    }

    public Object get(String qualifiedName) throws DSException
    {
        // A pending change wins over the read value. A property never read is loaded alone from
        // the server and cached, so a second get of it makes no call. A value read as null is
        // cached too, since the key is then present.
        String name = DbConnectionJDBC.propName(qualifiedName);
        if (changes.containsKey(name)) return changes.get(name);
        Map properties = item.getProperties();
        if (!properties.containsKey(name)) {
            DbResultItem[] read = session.loadItems(new DSHandle[] { getHandle() },
                new DbSelectSetFH(new DSSelectSet(name), new DSSelectSet(), false));
            properties.put(name, read[0].getProperties().get(name));
        }
        return properties.get(name);
    }

    public void set(String name, Object value) throws DSException
    {
        // Nothing reaches the server until save.
        changes.put(DbConnectionJDBC.propName(name), value);
    }

    public void save() throws DSException
    {
        // With no changes, no server call is made.
        if (changes.isEmpty()) return;
        try {
            // Only after the server call returns are the changes merged into the read properties
            // and cleared. If the call throws, both stay as they were, so save can be called
            // again.
            session.getbsession().setProperties(getHandle(), new HashMap<String, Object>(changes));
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
        item.getProperties().putAll(changes);
        changes.clear();
    }

    public String getTitle() throws DSException
    {
        return (String)get("title");
    }

    public DSLoginPrincipal getOwner() throws DSException
    {
        DSHandle owner = (DSHandle)get("owner");
        // Built by makeEmptyObject from the handle alone, without reading its properties.
        return owner == null ? null : (DSLoginPrincipal)session.makeEmptyObject(owner);
    }

    /**
     * The class's property descriptors, then those of the properties this object holds beyond
     * them, as read with the object.
     */
    public DSPropDesc[] getPropDescs() throws DSException
    {
        DSPropDesc[] descs = ((DSClassImpl)getDSClass()).getPropDescs();
        DSPropDesc[] own = item.getInstancePropDescs();
        // For example, 5 class descriptors and 2 of the object's own give 7, with the class ones
        // first.
        if (own == null) return descs;
        DSPropDesc[] all = Arrays.copyOf(descs, descs.length + own.length);
        System.arraycopy(own, 0, all, descs.length, own.length);
        return all;
    }

    /**
     * The objects read with the select set, in the order of the handles.
     */
    DSObjectIterator iterator(DSHandle[] handles, DSSelectSet select) throws DSException
    {
        // No handles means no server call; otherwise all the objects come in one load.
        DbResultItem[] items = handles.length == 0 ? new DbResultItem[0]
            : session.loadItems(handles, new DbSelectSetFH(select, new DSSelectSet(), false));
        return new DSObjectIteratorImpl(session, new DbResultIterator(new ArrayList<DbResultItem>(Arrays.asList(items))));
    }

    public DSObjectIterator getParents(DSSelectSet select) throws DSException
    {
        List<DSHandle> parents = new ArrayList<DSHandle>();
        // Handles from every container link type are merged, each kept once, in the order first
        // found.
        String[] types = session.getContainerDestinationLinkTypes(getHandle());
        for (int i = 0; i < types.length; i++) {
            DSHandle[] found = session.getLinks(getHandle(), types[i], false);
            for (int j = 0; j < found.length; j++) if (!parents.contains(found[j])) parents.add(found[j]);
        }
        return iterator(parents.toArray(new DSHandle[parents.size()]), select);
    }

    public DSObjectIterator getDestinations(String linkType, int maxCount, DSSelectSet select)
        throws DSException
    {
        DSHandle[] found = session.getLinks(getHandle(), linkType, true);
        // A max count of 0 or less means no limit. With 5 found and a max of 2, the first 2 are
        // kept.
        if (maxCount > 0 && found.length > maxCount) found = Arrays.copyOf(found, maxCount);
        return iterator(found, select);
    }

    public DSObjectIterator getSources(String linkType, boolean readableOnly, DSSelectSet select)
        throws DSException
    {
        return iterator(session.getLinks(getHandle(), linkType, false), select);
    }

    public DSObjectIterator getSources(String[] linkTypes, boolean readableOnly, DSSelectSet select)
        throws DSException
    {
        List<DSHandle> sources = new ArrayList<DSHandle>();
        for (int i = 0; i < linkTypes.length; i++) {
            // No duplicates are removed: a handle linked through two types is listed twice.
            sources.addAll(Arrays.asList(session.getLinks(getHandle(), linkTypes[i], false)));
        }
        return iterator(sources.toArray(new DSHandle[sources.size()]), select);
    }

    public int getSourceCount(String linkType, boolean readableOnly) throws DSException
    {
        // With readableOnly the handles are fetched and counted; otherwise the server counts them.
        if (readableOnly) return session.getLinks(getHandle(), linkType, false).length;
        return session.countLinks(getHandle(), linkType, false);
    }

    public int getDestinationCount(String linkType) throws DSException
    {
        return session.countLinks(getHandle(), linkType, true);
    }

    public void addDestination(String linkType, DSObject destination) throws DSException
    {
        try {
            session.getbsession().addLink(getHandle(), linkType, destination.getHandle());
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public void removeDestination(String linkType, DSObject destination) throws DSException
    {
        try {
            session.getbsession().removeLink(getHandle(), linkType, destination.getHandle());
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public void removeSource(String linkType, DSObject source) throws DSException
    {
        try {
            session.getbsession().removeLink(source.getHandle(), linkType, getHandle());
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public DSAclEntry[] getAclEntries() throws DSException
    {
        // Loads the object with no properties selected and the third flag set, and returns the ACL
        // entries of the single item.
        return session.loadItems(new DSHandle[] { getHandle() },
            new DbSelectSetFH(new DSSelectSet(), new DSSelectSet(), true))[0].getAclEntries();
    }

    public void setAclEntries(DSAclEntry[] entries) throws DSException
    {
        try {
            session.getbsession().setAcl(getHandle(), entries);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public boolean checkPermissions(int permissions) throws DSException
    {
        // Every requested bit must be set. With permissions 5 (binary 101), asking for 4 gives
        // true and asking for 6 gives false.
        return (session.getPermissions(getHandle()) & permissions) == permissions;
    }

    public boolean canManage() throws DSException
    {
        return checkPermissions(4);
    }

    public boolean canWriteLinked() throws DSException
    {
        return checkPermissions(1);
    }

    public boolean getIsRecord() throws DSException
    {
        return Boolean.TRUE.equals(get("isRecord"));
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
        // The owner to match is this object's, read once through get, so a pending owner change on
        // this object counts.
        DSHandle oldOwner = (DSHandle)get("owner");
        List<DSHandle> todo = new ArrayList<DSHandle>();
        List<DSHandle> seen = new ArrayList<DSHandle>();
        todo.add(getHandle());
        Map<String, Object> change = new HashMap<String, Object>();
        change.put("owner", newOwner.getHandle());
        try {
            while (!todo.isEmpty()) {
                DSHandle h = todo.remove(0);
                // seen stops a handle reached by two paths, or through a cycle, from being handled
                // twice.
                if (seen.contains(h)) continue;
                seen.add(h);
                DbResultItem read = session.loadItems(new DSHandle[] { h },
                    new DbSelectSetFH(new DSSelectSet("owner"), new DSSelectSet(), true))[0];
                Object owner = read.getProperties().get("owner");
                // A null old owner changes every object, as does sameOwnerOnly set to false.
                // Objects that don't match are still followed through their links.
                if (!sameOwnerOnly || oldOwner == null || oldOwner.equals(owner)) {
                    session.getbsession().setProperties(h, change);
                    DSAclEntry[] acl = read.getAclEntries();
                    // Before and after hold the same ACL array, read along with the owner. Each
                    // changed object replaces the previous report.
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
        // Set only once the whole walk ends without an exception. Any exception leaves the state
        // as it was, and the objects already changed stay changed.
        state.state = 2;
    }
}
