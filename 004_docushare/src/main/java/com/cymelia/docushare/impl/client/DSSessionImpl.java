package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.db.DbDeleteReport;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.DbSelectSetFH;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.jobservice.DSDeleteObjectsJobState;
import com.cymelia.docushare.jobservice.DSExpungeObjectsJobState;
import com.cymelia.docushare.jobservice.DSModifyACLJobState;
import com.cymelia.docushare.jobservice.DSRestoreObjectsJobState;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSQuery;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The client side of a session: the client API's calls, built on the narrow BackendSession.
 */
public class DSSessionImpl implements DSAdminSession
{
    private final DSServerImpl server;
    private final SessionInfoBean info;
    private final BackendSession bsession;

    public DSSessionImpl(DSServerImpl server, SessionInfoBean info)
    {
        this.server = server;
        this.info = info;
        this.bsession = info.getBSession();
    }

    public BackendSession getbsession()
    {
        return bsession;
    }

    public DSServer getServer()
    {
        return server;
    }

    DSServerImpl getServerImpl()
    {
        return server;
    }

    public Locale getLocale()
    {
        return info.getLocale();
    }

    public DSHandle getLoginPrincipalHandle()
    {
        return info.getPrincipal();
    }

    public DSAdminSession getAdminSession() throws DSException
    {
        if (!info.isAnyAdmin()) {
            throw new DSAdminPrivilegeException(40, "Not an administrator: " + info.getPrincipal());
        }
        return this;
    }

    public DSCredential getCredential(DSHandle principal) throws DSException
    {
        try {
            return bsession.createCredential(principal);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public DSClass getDSClass(String className) throws DSException
    {
        DSClass c = server.getDSClass(className);
        if (c == null) throw new DSException(1105, "No such class: " + className);
        return c;
    }

    public boolean isTypeOf(String className, String superClassName) throws DSException
    {
        String name = className;
        while (name != null) {
            if (name.equals(superClassName)) return true;
            DSClassImpl c = (DSClassImpl)server.getDSClass(name);
            if (c == null) return false;
            name = c.getSuperClassName();
        }
        return false;
    }

    public DSObject makeEmptyObject(DSHandle handle) throws DSException
    {
        return createJavaObject(new DbResultItem(handle, new HashMap()));
    }

    DSObject createJavaObject(DbResultItem item) throws DSException
    {
        return server.createJavaObject(this, item);
    }

    public DSObject getObject(DSHandle handle) throws DSException
    {
        return getObject(handle, DSSelectSet.NO_PROPERTIES);
    }

    public DSObject getObject(DSHandle handle, DSSelectSet select) throws DSException
    {
        return createJavaObject(loadItems(new DSHandle[] { handle },
            new DbSelectSetFH(select, new DSSelectSet(), false))[0]);
    }

    DbResultItem[] loadItems(DSHandle[] handles, DbSelectSetFH select) throws DSException
    {
        try {
            return bsession.getObjects(handles, select);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public String[] getContainerSourceLinkTypes(DSHandle[] handles) throws DSException
    {
        Set<String> types = new LinkedHashSet<String>();
        DSLinkDesc[] descs = server.getLinkDescs();
        for (int i = 0; i < handles.length; i++) {
            for (int j = 0; j < descs.length; j++) {
                DSLinkDescImpl d = (DSLinkDescImpl)descs[j];
                if (d.isContainment() && isTypeOf(handles[i].getClassName(), d.getSourceClassName())) {
                    types.add(d.getLinkType());
                }
            }
        }
        return types.toArray(new String[types.size()]);
    }

    /**
     * The destinations of an object's links of one type.
     */
    DSHandle[] getLinks(DSHandle handle, String linkType, boolean destinations) throws DSException
    {
        try {
            return bsession.getLinks(handle, linkType, destinations);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public DSCollection getAssociatedCollection(DSSelectSet select) throws DSException
    {
        DSHandle[] c = getLinks(info.getPrincipal(), "associated_collection", true);
        if (c.length == 0) return null;
        return (DSCollection)getObject(c[0], select);
    }

    public DSHandle createObject(DSProperties prototype, String linkType, DSObject parent,
                          DSHandle owner, DSAclEntry[] acl)
        throws DSException
    {
        try {
            DSHandle h = bsession.createObject(prototype.getDSClassName(), prototype.getValues(), owner, acl);
            if (parent != null && linkType != null) {
                bsession.addLink(parent.getHandle(), linkType, h);
            }
            return h;
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public DSHandle createDocument(DSProperties docPrototype, DSProperties versionPrototype,
                                   DSProperties renditionPrototype, DSContentElement[] content,
                                   String mimeType, String linkType, DSObject parent,
                                   DSHandle owner, DSAclEntry[] acl)
        throws DSException
    {
        if (mimeType != null && renditionPrototype.getValues().get("mimetype") == null) {
            renditionPrototype.setPropValue("mimetype", mimeType);
        }
        DSHandle doc = createObject(docPrototype, linkType, parent, owner, acl);
        addVersion(doc, versionPrototype, renditionPrototype, content, owner, acl);
        return doc;
    }

    /**
     * Adds a version, linked from the document, whose rendition holds the content.
     */
    DSHandle addVersion(DSHandle doc, DSProperties versionPrototype,
                        DSProperties renditionPrototype, DSContentElement[] content,
                        DSHandle owner, DSAclEntry[] acl)
        throws DSException
    {
        DSObject docObject = makeEmptyObject(doc);
        DSHandle version = createObject(versionPrototype, "version", docObject, owner, acl);
        DSHandle rendition = createObject(renditionPrototype, "rendition", makeEmptyObject(version), owner, acl);
        storeContent(rendition, content);
        Map<String, Object> preferred = new HashMap<String, Object>();
        preferred.put("preferred_version", version);
        try {
            bsession.setProperties(doc, preferred);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
        return version;
    }

    void storeContent(DSHandle handle, DSContentElement[] content) throws DSException
    {
        if (content == null) return;
        String[] names = new String[content.length];
        byte[][] data = new byte[content.length][];
        try {
            for (int i = 0; i < content.length; i++) {
                names[i] = content[i].getPreferredFileName();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                content[i].open();
                byte[] buf = new byte[32 * 1024];
                int n;
                while ((n = content[i].read(buf, 0, buf.length)) != -1) out.write(buf, 0, n);
                content[i].close(false);
                data[i] = out.toByteArray();
            }
            bsession.storeContent(handle, names, data);
        } catch (IOException e) {
            throw new DSException(9, "Can't read content: " + e.getMessage(), e);
        }
    }

    public DSResultIterator search(DSQuery query, int offset, int count) throws DSException
    {
        try {
            return new DSResultIteratorImpl(this, bsession.search(query, offset, count));
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public void close() throws DSException
    {
        try {
            bsession.close();
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    // ---------------------------------------------------------------- background job work

    /**
     * The objects and, following containment links, everything they contain.
     */
    DSHandle[] withContents(DSHandle[] roots) throws DSException
    {
        Set<DSHandle> all = new LinkedHashSet<DSHandle>();
        List<DSHandle> todo = new ArrayList<DSHandle>();
        for (int i = 0; i < roots.length; i++) todo.add(roots[i]);
        while (!todo.isEmpty()) {
            DSHandle h = todo.remove(0);
            if (!all.add(h)) continue;
            String[] types = getContainerSourceLinkTypes(new DSHandle[] { h });
            for (int i = 0; i < types.length; i++) {
                DSHandle[] children = getLinks(h, types[i], true);
                for (int j = 0; j < children.length; j++) todo.add(children[j]);
            }
        }
        return all.toArray(new DSHandle[all.size()]);
    }

    /**
     * Adds and removes access entries on the target and, with cascade, on everything it
     * contains; the state collects the objects changed.
     */
    public void doModifyACLJob2(DSHandle target, DSAclEntry[] entriesToAdd,
                                DSAclEntry[] entriesToRemove, DSHandle[] principalsToRemove,
                                boolean cascade, boolean strictHierarchy, DSModifyACLJobState state)
        throws DSException
    {
        DSHandle[] handles = cascade ? withContents(new DSHandle[] { target }) : new DSHandle[] { target };
        DbResultItem[] items = loadItems(handles, new DbSelectSetFH(new DSSelectSet(), new DSSelectSet(), true));
        List<DSHandle> affected = new ArrayList<DSHandle>();
        try {
            for (int i = 0; i < items.length; i++) {
                Map<DSHandle, Integer> acl = new java.util.LinkedHashMap<DSHandle, Integer>();
                DSAclEntry[] old = items[i].getAclEntries();
                if (old != null) for (int j = 0; j < old.length; j++) acl.put(old[j].principal, Integer.valueOf(old[j].permissions));
                if (entriesToRemove != null) for (int j = 0; j < entriesToRemove.length; j++) {
                    Integer p = acl.get(entriesToRemove[j].principal);
                    if (p != null) acl.put(entriesToRemove[j].principal, Integer.valueOf(p.intValue() & ~entriesToRemove[j].permissions));
                }
                if (principalsToRemove != null) for (int j = 0; j < principalsToRemove.length; j++) acl.remove(principalsToRemove[j]);
                if (entriesToAdd != null) for (int j = 0; j < entriesToAdd.length; j++) {
                    Integer p = acl.get(entriesToAdd[j].principal);
                    acl.put(entriesToAdd[j].principal, Integer.valueOf((p == null ? 0 : p.intValue()) | entriesToAdd[j].permissions));
                }
                List<DSAclEntry> entries = new ArrayList<DSAclEntry>();
                for (Map.Entry<DSHandle, Integer> e : acl.entrySet()) {
                    if (e.getValue().intValue() != 0) entries.add(new DSAclEntry(e.getKey(), e.getValue().intValue()));
                }
                bsession.setAcl(items[i].getHandle(), entries.toArray(new DSAclEntry[entries.size()]));
                affected.add(items[i].getHandle());
                state.affectedHandles = affected.toArray(new DSHandle[affected.size()]);
            }
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
        state.state = 2;
    }

    public void expungeObjectsJob(DSHandle[] handles, DSSelectSet select, boolean alsoDeleteChildren,
                                  DSExpungeObjectsJobState state)
        throws DSException
    {
        DSHandle[] all = alsoDeleteChildren ? withContents(handles) : handles;
        try {
            bsession.expunge(all);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
        state.rawExpungeData = new com.cymelia.docushare.db.DbRawExpungeData(all, new String[0]);
        state.state = 2;
    }

    public void restoreObjectsJob(DSHandle[] handles, DSRestoreObjectsJobState state)
        throws DSException
    {
        try {
            bsession.restore(handles);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
        state.restoredObjects = handles;
        state.state = 2;
    }

    public void deleteObjectsJob(DSHandle[] handles, DSSelectSet select, boolean alsoDeleteChildren,
                                 DSDeleteObjectsJobState state)
        throws DSException
    {
        DSHandle[] all = alsoDeleteChildren ? withContents(handles) : handles;
        try {
            DbDeleteReport report = bsession.delete(all);
            state.deleteResult = new DbResultIterator[] { report.iterator };
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
        state.state = 2;
    }

    /**
     * The objects the principal owns.
     */
    DSHandle[] getOwnedObjects(DSHandle principal) throws DSException
    {
        DSQuery q = new DSQuery(DSQuery.matches("owner", principal.toString()),
            DSSelectSet.NO_PROPERTIES, (com.cymelia.docushare.query.DSCollectionScope)null,
            null, null, Integer.MAX_VALUE);
        try {
            DbResultIterator it = bsession.search(q, 0, Integer.MAX_VALUE);
            List<DSHandle> owned = new ArrayList<DSHandle>();
            while (it.hasNext()) owned.add(it.next().getHandle());
            return owned.toArray(new DSHandle[owned.size()]);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Deletes the user and everything the user owns.
     */
    public void doDeleteUserAndObjectsJob(DSHandle user) throws DSException
    {
        DSHandle[] owned = getOwnedObjects(user);
        try {
            bsession.delete(owned);
            bsession.delete(new DSHandle[] { user });
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Gives everything the user owns to the new owner, then deletes the user.
     */
    public void doDeleteUserAndReassignObjectsJob(DSHandle user, DSHandle newOwner) throws DSException
    {
        DSHandle[] owned = getOwnedObjects(user);
        Map<String, Object> owner = new HashMap<String, Object>();
        owner.put("owner", newOwner);
        try {
            for (int i = 0; i < owned.length; i++) bsession.setProperties(owned[i], owner);
            bsession.delete(new DSHandle[] { user });
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }
}
