/*
 * Implements the client API's session over a BackendSession taken from the SessionInfoBean: most
 * methods forward one call to it and turn a RemoteException into DSException code 28, while
 * questions about classes, link descriptions, configuration and licences go to the DSServerImpl's
 * caches. Composite operations are built from smaller calls: a document, for example, is made as
 * document, version and rendition linked in turn, with content stored and preferred_version set
 * last. Searches and instance listings return iterators that call back into nextSearchResults and
 * nextInstances for further chunks. The job methods expand their roots through containment links
 * with withContents, do the backend work, record the outcome in the job state and set its state to
 * 2 at the end.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSAclEntryProxy;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSDeleteReport;
import com.cymelia.docushare.DSDeletedObjectInfoIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSHandleProxy;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.conversion.ConversionFactory;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.db.DbDeleteReport;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.db.DbInstancesIterator;
import com.cymelia.docushare.db.DbXDBResultIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.DbSelectSetFH;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.jobservice.DSDeleteObjectsJobState;
import com.cymelia.docushare.jobservice.DSExpungeObjectsJobState;
import com.cymelia.docushare.jobservice.DSModifyACLJobState;
import com.cymelia.docushare.jobservice.DSRestoreObjectsJobState;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.rm.DSRMSession;
import com.cymelia.docushare.rm.impl.DSRMSessionImpl;
import com.cymelia.docushare.workflow.DSWorkflowManager;
import com.cymelia.docushare.workflow.impl.DSWorkflowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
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
    /**
     * The server answers questions about classes, link descriptions, configuration and licences;
     * everything that reads or changes objects goes through bsession instead.
     */
    private final DSServerImpl server;
    private final SessionInfoBean info;
    /**
     * Read from the SessionInfoBean once, in the constructor, and used for every backend call this
     * object makes.
     */
    private final BackendSession bsession;
    /**
     * The current space is held only in this object; setSpace does not send it to the server.
     */
    private String space;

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
        // A principal for whom isAnyAdmin is false gets code 40, with the principal in the
        // message; an administrator gets this same object back, since the class already implements
        // DSAdminSession.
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
        // Class lookups come from the server's cache; a name it returns null for becomes
        // DSException 1105 rather than a null result.
        DSClass c = server.getDSClass(className);
        if (c == null) throw new DSException(1105, "No such class: " + className);
        return c;
    }

    /**
     * Walks up from className through each superclass name until it meets superClassName or the
     * chain ends. A class counts as a type of itself, so isTypeOf("A", "A") returns true on the
     * first pass; an unknown class, or a chain ending in a null superclass name, gives false.
     */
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
        // The item carries only the handle and an empty property map; createObject and
        // createObjects use this to pass a bare handle where a DSObject parent is expected.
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
        // Asks for one handle with the caller's property select set, an empty link select set and
        // false for the ACL flag, and hands the first returned item to createJavaObject.
        return createJavaObject(loadItems(new DSHandle[] { handle },
            new DbSelectSetFH(select, new DSSelectSet(), false))[0]);
    }

    DbResultItem[] loadItems(DSHandle[] handles, DbSelectSetFH select) throws DSException
    {
        try {
            // The DbSelectSetFH is split into its three parts for the backend: the property
            // selection, the link selection and the ACL flag.
            return bsession.getObjects(handles, select.getPropsSelectSet(), select.getLinksSelectSet(), select.getACL());
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public String[] getContainerSourceLinkTypes(DSHandle[] handles) throws DSException
    {
        // A LinkedHashSet drops link types found for more than one handle and keeps the order in
        // which they were first found.
        Set<String> types = new LinkedHashSet<String>();
        DSLinkDesc[] descs = server.getLinkDescs();
        for (int i = 0; i < handles.length; i++) {
            for (int j = 0; j < descs.length; j++) {
                DSLinkDescImpl d = (DSLinkDescImpl)descs[j];
                // A link type counts when it is a containment link and the handle's class is its
                // source class or a subclass of it, as isTypeOf decides.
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
        // The principal's "associated_collection" destinations come back as handles; only the
        // first is loaded, and an empty result gives null rather than an exception.
        DSHandle[] c = getLinks(info.getPrincipal(), "associated_collection", true);
        if (c.length == 0) return null;
        return (DSCollection)getObject(c[0], select);
    }

    public DSHandle createObject(DSProperties prototype, String linkType, DSObject parent,
                          DSHandle owner, DSAclEntry[] acl)
        throws DSException
    {
        try {
            // a parent that doesn't exist refuses the call (3) before anything is made
            if (parent != null && linkType != null) bsession.getPermissions(parent.getHandle());
            DSHandle h = bsession.createObject(prototype.getDSClassName(), prototype.getValues(), owner, acl);
            // A link is made only when both parent and linkType are given; if either is null, the
            // new object is created without a parent link.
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
        // The caller's mimeType fills the rendition's "mimetype" only when the prototype has none,
        // and it changes the caller's renditionPrototype in place; renditionPrototype must be
        // non-null whenever mimeType is.
        if (mimeType != null && renditionPrototype.getValues().get("mimetype") == null) {
            renditionPrototype.setPropValue("mimetype", mimeType);
        }
        // The document is made first and addVersion then links a version and a rendition under it;
        // the handle returned is the document's, not the version's.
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
        // Each object gets the same owner and ACL and is linked under the one made before it: the
        // version under the document by "version", the rendition under the version by "rendition".
        DSHandle version = createObject(versionPrototype, "version", docObject, owner, acl);
        DSHandle rendition = createObject(renditionPrototype, "rendition", makeEmptyObject(version), owner, acl);
        // Content goes to the rendition before the document's preferred_version is set, so the
        // document points at the new version only after the file bytes are stored.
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
        // With null content the rendition gets no files and the backend is not called; an empty
        // array still reaches the backend as two empty arrays.
        if (content == null) return;
        String[] names = new String[content.length];
        byte[][] data = new byte[content.length][];
        try {
            // names and data run in parallel: element i's preferred file name and its whole byte
            // content share index i. Each element is read fully into memory through read, so a
            // large file costs its full size here.
            for (int i = 0; i < content.length; i++) {
                names[i] = content[i].getPreferredFileName();
                data[i] = read(new DSContentElement[] { content[i] });
            }
            bsession.storeContent(handle, names, data);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public DSResultIterator search(DSQuery query, int offset, int count) throws DSException
    {
        try {
            // offset counts from 1 here and from 0 at the backend: offset 1 or 0 gives from 0, and
            // offset 11 gives from 10. The same from goes to DSResultIteratorImpl, whose limit is
            // then min(count, total - from).
            int from = Math.max(offset - 1, 0);
            return new DSResultIteratorImpl(this, bsession.search(query, from, count), from, count);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    DbResultIterator nextSearchResults(int searchKey, int from, int count) throws DSException
    {
        try {
            // DSResultIteratorImpl calls this for the next chunk of a search it holds by
            // searchKey, starting at the number of results it has already delivered.
            return bsession.nextSearchResults(searchKey, from, count);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * The documents whose text files hold every word of the terms, with the passages that
     * matched; the iterator's toHitStrings gives them as XML.
     */
    public DbXDBResultIterator searchContent(String terms, int max) throws DSException
    {
        try {
            return bsession.searchContent(terms, max);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * The objects of the class, fetched from the server a chunk at a time; with a filter
     * property, only those whose value is filterValue, or one of its values if it is an array.
     */
    public DSObjectIterator instances(String className, DSSelectSet select, String filterPropName,
                                      Object filterValue)
        throws DSException
    {
        // Without a filter property, filterValue is ignored and null is passed on; an Object[] is
        // used as it is, and any other value, null included, becomes a one-element array, so "x"
        // gives {"x"}.
        return instances(className, select, filterPropName, filterPropName == null ? null
            : filterValue instanceof Object[] ? (Object[])filterValue : new Object[] { filterValue });
    }

    private DSObjectIterator instances(String className, DSSelectSet select, String filterPropName,
                                       Object[] filterValues)
        throws DSException
    {
        // Called only for its check: an unknown class fails with 1105 before any request goes to
        // the server.
        getDSClass(className);
        // The first request goes out at once, so the iterator starts out holding the server's
        // first chunk; DSObjectIteratorImpl later passes the returned DbInstancesIterator back
        // through nextInstances while classNextID is below highestHandle.
        return new DSObjectIteratorImpl(this, nextInstances(new DbInstancesIterator(className, select, 0, 0L,
            filterPropName, filterValues, 0L, 100)));
    }

    public int getInstanceCount(String className, String filterPropName, Object[] filterValues)
        throws DSException
    {
        // Counts by walking every instance, chunk after chunk, with no properties selected, so the
        // cost grows with the number of instances; each nextObject still builds an object through
        // createJavaObject.
        DSObjectIterator objects = instances(className, DSSelectSet.NO_PROPERTIES, filterPropName, filterValues);
        int count = 0;
        for (; objects.hasNext(); objects.nextObject()) count++;
        return count;
    }

    /**
     * Whether the conversion service converts files of the source type to the target type; with
     * no service running, no.
     */
    public boolean canConvert(String sourceType, String targetType) throws DSException
    {
        try {
            // A conversion server is looked up on the server's host on every call. Only a
            // ConversionException is turned into false; unchecked exceptions from the factory or
            // the service reach the caller.
            return ConversionFactory.createServer(server.getHost()).canAccept(sourceType, targetType);
        } catch (ConversionException e) {
            return false;
        }
    }

    DbInstancesIterator nextInstances(DbInstancesIterator request) throws DSException
    {
        try {
            // The request is the iterator the previous call returned; the backend answers with a
            // new one that holds the next chunk.
            return bsession.getInstances(request);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    int countLinks(DSHandle handle, String linkType, boolean destinations) throws DSException
    {
        try {
            return bsession.countLinks(handle, linkType, destinations);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    int getPermissions(DSHandle handle) throws DSException
    {
        try {
            return bsession.getPermissions(handle);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * The object's files, read through this session.
     */
    DSContentElement[] getContent(DSHandle handle) throws DSException
    {
        try {
            DSContentElement[] files = bsession.getContent(handle);
            // Each returned element gets this session's backend through setSession before it is
            // handed out; every element must be a DSContentElementImpl, or the cast fails.
            for (int i = 0; i < files.length; i++) ((DSContentElementImpl)files[i]).setSession(bsession);
            return files;
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * The containment link types that run to objects of the handle's class.
     */
    String[] getContainerDestinationLinkTypes(DSHandle handle) throws DSException
    {
        Set<String> types = new LinkedHashSet<String>();
        DSLinkDesc[] descs = server.getLinkDescs();
        for (int j = 0; j < descs.length; j++) {
            DSLinkDescImpl d = (DSLinkDescImpl)descs[j];
            // Mirrors getContainerSourceLinkTypes from the other end: the handle's class must be
            // the link's destination class or a subclass of it.
            if (d.isContainment() && isTypeOf(handle.getClassName(), d.getDestinationClassName())) {
                types.add(d.getLinkType());
            }
        }
        return types.toArray(new String[types.size()]);
    }

    // ---------------------------------------------------------------- the trash

    /**
     * Moves the objects to the trash.
     */
    public DSDeleteReport deleteObjects(DSHandle[] handles) throws DSException
    {
        try {
            return new DSDeleteReportImpl(this, bsession.delete(handles));
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public DSDeletedObjectInfoIterator getDeletedObjects(DSSelectSet select) throws DSException
    {
        try {
            return new DSDeletedObjectInfoIteratorImpl(bsession.getDeleted(select));
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public void restoreObjects(DSHandle[] handles) throws DSException
    {
        try {
            bsession.restore(handles);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public void expungeObjects(DSHandle[] handles) throws DSException
    {
        try {
            bsession.expunge(handles);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    // ---------------------------------------------------------------- batch create

    /**
     * Runs the commands in order and returns the handles they made. A DSHandleProxy stands for
     * an existing object, or by its sequence number for the object that an earlier command
     * returned under that number.
     */
    public DSHandle[] createObjects(DSCreateCommandDesc[] commands) throws DSException
    {
        // made maps a sequence number to the handle a command returned under it. It only grows
        // while the commands run, so a command can refer only to objects made by commands before
        // it.
        Map<Integer, DSHandle> made = new HashMap<Integer, DSHandle>();
        List<DSHandle> all = new ArrayList<DSHandle>();
        try {
            // Commands run one at a time with nothing undone on failure: if one throws, the
            // objects made by earlier commands stay, and the exception carries none of their
            // handles.
            for (int i = 0; i < commands.length; i++) {
                DSCreateCommandDescImpl c = (DSCreateCommandDescImpl)commands[i];
                DSProperties[] p = c.getPrototypes();
                DSHandle[] out;
                switch (c.getCommandType()) {
                case 1:
                case 2:
                case 7: {
                    // Types 1, 2 and 7 make one object, linked under an optional parent by the
                    // command's link type, and also add it to a group by a "membership" link when
                    // a membership group proxy is given.
                    DSHandle source = resolve(c.getProxyParent(), made);
                    DSHandle h = createObject(p[0], c.getLinkType(), source == null ? null : makeEmptyObject(source),
                        resolve(c.getProxyOwner(), made), acl(c.getProxyACL(), made));
                    DSHandle group = resolve(c.getProxyMembershipGroup(), made);
                    if (group != null) bsession.addLink(group, "membership", h);
                    out = new DSHandle[] { h };
                    break;
                }
                case 3: {
                    // Type 3 sets "domain" and "username" on the caller's prototype, creates the
                    // object with no parent, owner or ACL, and stores "password" afterwards in a
                    // separate setProperties call.
                    p[0].setPropValue("domain", c.getDomain());
                    p[0].setPropValue("username", c.getUsername());
                    DSHandle h = createObject(p[0], null, null, null, null);
                    bsession.setProperties(h, java.util.Collections.singletonMap("password", c.getPassword()));
                    out = new DSHandle[] { h };
                    break;
                }
                case 4: {
                    // Type 4 builds a whole document: document, version and rendition, each with
                    // its own owner and ACL proxies, content on the rendition and
                    // preferred_version set last; its out array is {doc, version, rendition}.
                    DSHandle source = resolve(c.getProxyParent(), made);
                    DSHandle doc = createObject(p[0], c.getLinkType(), source == null ? null : makeEmptyObject(source),
                        resolve(c.getProxyOwner(), made), acl(c.getProxyACL(), made));
                    DSHandle version = createObject(p[1], "version", makeEmptyObject(doc),
                        resolve(c.getProxyVersionOwner(), made), acl(c.getProxyVersionACL(), made));
                    DSHandle rendition = createObject(p[2], "rendition", makeEmptyObject(version),
                        resolve(c.getProxyRenditionOwner(), made), acl(c.getProxyRenditionACL(), made));
                    storeContent(rendition, c.getContentElements());
                    bsession.setProperties(doc, java.util.Collections.singletonMap("preferred_version", version));
                    out = new DSHandle[] { doc, version, rendition };
                    break;
                }
                case 5: {
                    // Type 5 adds a version and a rendition to an existing document named by the
                    // parent proxy and makes the new version preferred; out is {version,
                    // rendition}, and the version's ACL comes from getProxyACL.
                    DSHandle doc = resolve(c.getProxyParent(), made);
                    DSHandle version = createObject(p[0], "version", makeEmptyObject(doc),
                        resolve(c.getProxyVersionOwner(), made), acl(c.getProxyACL(), made));
                    DSHandle rendition = createObject(p[1], "rendition", makeEmptyObject(version),
                        resolve(c.getProxyRenditionOwner(), made), acl(c.getProxyRenditionACL(), made));
                    storeContent(rendition, c.getContentElements());
                    bsession.setProperties(doc, java.util.Collections.singletonMap("preferred_version", version));
                    out = new DSHandle[] { version, rendition };
                    break;
                }
                case 6: {
                    // Type 6 adds a rendition with content under an existing version and leaves
                    // preferred_version untouched.
                    DSHandle version = resolve(c.getProxyParent(), made);
                    DSHandle rendition = createObject(p[0], "rendition", makeEmptyObject(version),
                        resolve(c.getProxyRenditionOwner(), made), acl(c.getProxyACL(), made));
                    storeContent(rendition, c.getContentElements());
                    out = new DSHandle[] { rendition };
                    break;
                }
                case 8:
                case 9: {
                    // Type 8 first removes every existing link of that type from the source, so
                    // the listed destinations replace them; type 9 only adds. Each destination
                    // proxy is resolved, so it may name an object made earlier in the batch.
                    DSHandle source = resolve(c.getProxyParent(), made);
                    if (c.getCommandType() == 8) {
                        DSHandle[] old = bsession.getLinks(source, c.getLinkType(), true);
                        for (int j = 0; j < old.length; j++) bsession.removeLink(source, c.getLinkType(), old[j]);
                    }
                    DSHandleProxy[] dests = c.getDestinations();
                    for (int j = 0; j < dests.length; j++) bsession.addLink(source, c.getLinkType(), resolve(dests[j], made));
                    out = new DSHandle[0];
                    break;
                }
                default:
                    throw new DSException(6, "Unknown create command type " + c.getCommandType());
                }
                // Returned proxies pair with out by position: for type 4 with proxies numbered 1,
                // 2 and 3, made gets 1 to the document, 2 to the version and 3 to the rendition.
                // Extra proxies, null ones and those without a sequence number are skipped.
                DSHandleProxy[] back = c.getReturnedProxyHandles();
                for (int j = 0; back != null && j < back.length && j < out.length; j++) {
                    if (back[j] != null && back[j].getSequenceNumber() != null) made.put(back[j].getSequenceNumber(), out[j]);
                }
                // all gathers each command's out array in order, so the result holds one handle
                // for types 1, 2, 3, 6 and 7, three for type 4, two for type 5 and none for types
                // 8 and 9.
                for (int j = 0; j < out.length; j++) all.add(out[j]);
            }
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
        return all.toArray(new DSHandle[all.size()]);
    }

    private static DSHandle resolve(DSHandleProxy proxy, Map<Integer, DSHandle> made) throws DSException
    {
        if (proxy == null) return null;
        // A proxy with a handle names that object directly, and its sequence number is not
        // consulted; otherwise the number must already be in made, or the batch stops with code 6.
        if (proxy.getHandle() != null) return proxy.getHandle();
        DSHandle h = made.get(proxy.getSequenceNumber());
        if (h == null) throw new DSException(6, "No object made yet for " + proxy);
        return h;
    }

    private static DSAclEntry[] acl(DSAclEntryProxy[] proxies, Map<Integer, DSHandle> made) throws DSException
    {
        // A null proxy array gives a null ACL, which createObject passes on unchanged; each
        // entry's principal may be an object made earlier in the batch.
        if (proxies == null) return null;
        DSAclEntry[] acl = new DSAclEntry[proxies.length];
        for (int i = 0; i < proxies.length; i++) {
            DSAclEntryProxyImpl p = (DSAclEntryProxyImpl)proxies[i];
            acl[i] = new DSAclEntry(resolve(p.principal, made), p.permissions);
        }
        return acl;
    }

    // ---------------------------------------------------------------- web client calls

    public void setLocale(Locale locale)
    {
        info.setLocale(locale);
        try {
            bsession.setLocale(locale);
        } catch (RemoteException e) {
            // the server keeps its locale; this side already uses the new one
        }
    }

    public String getSpace()
    {
        return space;
    }

    public void setSpace(String space)
    {
        this.space = space;
    }

    public DSLoginPrincipal getLoginPrincipal() throws DSException
    {
        // The cast needs the login principal's object to implement DSLoginPrincipal.
        return (DSLoginPrincipal)getObject(info.getPrincipal());
    }

    public String getDomain() throws DSException
    {
        // The principal is loaded with no properties selected and its "domain" read through get;
        // when that value is null, the server's system domain is used.
        String domain = (String)getObject(info.getPrincipal()).get("domain");
        return domain == null ? server.getSystemDomain() : domain;
    }

    public boolean isFederated() throws DSException
    {
        // A session counts as federated whenever the server reports a moderator ID.
        return server.getModeratorID() != null;
    }

    public DSCredential getCredential() throws DSException
    {
        try {
            return bsession.getCredential();
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public boolean mustChangePassword() throws DSException
    {
        try {
            return bsession.mustChangePassword();
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Whether the server is licensed for the module.
     */
    public boolean isEnabled(long moduleCode) throws DSException
    {
        return server.isLicensed(moduleCode);
    }

    public Object getServerProperty(String name) throws DSException
    {
        // Only three names are recognised; any other name gives null rather than an error.
        if (name.equals("mimeTypes")) {
            // Each attribute of the mime types configuration must hold a DSMimeType as its value,
            // or the cast fails.
            Attribute[] a = server.getMimeTypesConfig().getAttributes();
            DSMimeType[] types = new DSMimeType[a.length];
            for (int i = 0; i < a.length; i++) types[i] = (DSMimeType)a[i].getValue();
            return types;
        }
        // enableArchiving is answered by the licence check for module code 64, boxed as a Boolean.
        if (name.equals("enableArchiving")) return Boolean.valueOf(isEnabled(64L));
        if (name.equals("companyBrand")) return server.getCommonConfig().getCompanyBrand();
        return null;
    }

    public DSClass[] getDSClasses(boolean concreteOnly) throws DSException
    {
        DSClass[] all = server.getDSClasses();
        List<DSClass> classes = new ArrayList<DSClass>();
        for (int i = 0; i < all.length; i++) {
            // The server's class order is kept; with concreteOnly false, every class is returned.
            if (!concreteOnly || ((DSClassImpl)all[i]).isConcrete()) classes.add(all[i]);
        }
        return classes.toArray(new DSClass[classes.size()]);
    }

    /**
     * Of the containment link types from the parent class to the child class, the one whose
     * source class is nearest to the parent class.
     */
    public String getContainerLinkType(String parentClassName, String childClassName) throws DSException
    {
        String found = null;
        String foundSource = null;
        DSLinkDesc[] descs = server.getLinkDescs();
        for (int i = 0; i < descs.length; i++) {
            DSLinkDescImpl d = (DSLinkDescImpl)descs[i];
            // A matching containment link replaces the one found so far when its source class is
            // the same as, or a subclass of, the current one's. If X and its subclass Y both link
            // to the child class and parentClassName is Y, the link from Y wins in either order;
            // two links with the same source leave the later one, and no match gives null.
            if (d.isContainment() && isTypeOf(parentClassName, d.getSourceClassName())
                && isTypeOf(childClassName, d.getDestinationClassName())
                && (found == null || isTypeOf(d.getSourceClassName(), foundSource))) {
                found = d.getLinkType();
                foundSource = d.getSourceClassName();
            }
        }
        return found;
    }

    public DSLinkIterator getDestinationsLinkPairs(DSHandle[] sources, String[] linkTypes, int maxCount,
                                                  DSSortSpec[] sort, DSSelectSet select)
        throws DSException
    {
        // Destinations are collected eagerly, ordered by source, then by link type, then in the
        // backend's order; the returned iterator only walks this list.
        final List<DSHandle> found = new ArrayList<DSHandle>();
        for (int i = 0; i < sources.length; i++) {
            for (int j = 0; j < linkTypes.length; j++) {
                DSHandle[] d = getLinks(sources[i], linkTypes[j], true);
                // maxCount 0 means no cap; otherwise the cap applies to the total across all
                // sources and link types, so later sources may add nothing. Duplicates across
                // sources are kept.
                for (int k = 0; k < d.length && (maxCount == 0 || found.size() < maxCount); k++) found.add(d[k]);
            }
        }
        return new DSLinkIterator() {
            private int next = 0;

            public boolean hasNext() {
                return next < found.size();
            }

            public Link nextObject() {
                // Each Link carries only the destination handle.
                final DSHandle h = found.get(next++);
                return new Link() {
                    public DSHandle getLinkedObjectHandle() {
                        return h;
                    }
                };
            }
        };
    }

    public void addAccessEntry(int operation, DSHandle principal, DSHandle object, String detail)
        throws DSException
    {
        try {
            bsession.addAccessEntry(operation, principal, object, detail);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public DSResultIterator search(DSQuery query, DSCompoundSelectSet select, int offset, int count)
        throws DSException
    {
        // The select set is written into the caller's query object and stays on that query after
        // this call.
        query.setSelectSet(select);
        return search(query, offset, count);
    }

    public DSSearchResultSet search(final DSQuery query) throws DSException
    {
        // Asks from offset 1, the first result; a limit of 0 or less means no cap, and
        // Integer.MAX_VALUE then lets DSResultIteratorImpl's limit fall to the total found.
        final DSResultIterator results = search(query, 1, query.getLimit() > 0 ? query.getLimit() : Integer.MAX_VALUE);
        return new DSSearchResultSet() {
            public DSResultIterator iterator() {
                return results;
            }

            public void close() throws DSException {
                // Closing the set closes the one shared iterator, which from then on reports no
                // more results.
                results.close();
            }
        };
    }

    /**
     * No archive server is licensed, so archive queries are refused.
     */
    public DSResultIterator searchArchive(DSQuery query, int offset, int count) throws DSException
    {
        throw new DSInvalidLicenseException(34, "No archive server is licensed");
    }

    public DSResultIterator searchArchive(DSQuery query, DSCompoundSelectSet select, int offset, int count)
        throws DSException
    {
        // The select set is dropped, and the call ends in the same licence refusal.
        return searchArchive(query, offset, count);
    }

    /**
     * Name queries match with "*" wildcards.
     */
    public boolean supportWildcardSearch()
    {
        return true;
    }

    public DSObjectIterator instances(String className, DSSelectSet select) throws DSException
    {
        // Passing null for both filter parts lists every instance; the private overload is called
        // directly, so no array wrapping happens.
        return instances(className, select, null, null);
    }

    public boolean pingSearchEngine() throws DSException
    {
        try {
            // The index service is looked up under the name getIndexServiceName returns; a null
            // lookup or a RemoteException counts as the engine not answering.
            IndexServer index = (IndexServer)DSConnect.connect(getIndexServiceName(), 0);
            return index != null && index.pingSearchEngine("main");
        } catch (RemoteException e) {
            return false;
        }
    }

    public String getIndexServiceName() throws DSException
    {
        return "IndexServer";
    }

    public DSReindexAllStatus rebuildSearchIndexStatus() throws DSException
    {
        return null;
    }

    /**
     * The other documents whose preferred files have the same bytes as the document's.
     */
    DSHandle[] findDuplicates(DSHandle document) throws DSException
    {
        // The document's files are read into one byte array first; then every Document instance is
        // listed and checked in turn.
        DSDocument doc = (DSDocument)getObject(document);
        byte[] content = read(doc.getContentElements());
        List<DSHandle> same = new ArrayList<DSHandle>();
        DSObjectIterator all = instances("Document", DSSelectSet.NO_PROPERTIES);
        while (all.hasNext()) {
            DSDocument other = (DSDocument)all.nextObject();
            // The size test comes before reading, so only documents whose getSize equals the byte
            // count are read and compared; for a 500-byte document, only others reporting 500 are
            // opened. The document itself is skipped by handle.
            if (!other.getHandle().equals(document) && other.getSize() == content.length
                && Arrays.equals(content, read(other.getContentElements()))) same.add(other.getHandle());
        }
        return same.toArray(new DSHandle[same.size()]);
    }

    private static byte[] read(DSContentElement[] files) throws DSException
    {
        // All files are joined end to end into one array: files of 3 and 5 bytes give 8 bytes,
        // with no marker between them. Each file is opened, read to end of stream in 32 KiB pieces
        // and closed before the next is opened.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < files.length; i++) {
                files[i].open();
                byte[] buf = new byte[32 * 1024];
                int n;
                while ((n = files[i].read(buf, 0, buf.length)) != -1) out.write(buf, 0, n);
                files[i].close(false);
            }
        } catch (IOException e) {
            // An IOException from any file becomes code 9 with its message, and the bytes already
            // read are dropped.
            throw new DSException(9, "Can't read content: " + e.getMessage(), e);
        }
        return out.toByteArray();
    }

    public DSMSession getMSession() throws DSException
    {
        // A new wrapper is made on every call; this session caches none.
        return new DSMSessionImpl(this);
    }

    public DSRMSession getRMSession() throws DSException
    {
        return new DSRMSessionImpl(this);
    }

    public DSWorkflowManager getDSWorkflowManager() throws DSException
    {
        return new DSWorkflowManagerImpl(this);
    }

    /**
     * Reads a query from its XML (DSQuery.toXML); a text that is not such XML gives an
     * invalid query expression (2702).
     */
    public DSQuery parseQueryXML(String xml) throws DSException
    {
        try {
            return DSQuery.fromXML(xml);
        } catch (Exception e) {
            throw new DSException(2702, "Not a query: " + e.getMessage(), e);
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
        // all keeps each handle once, in the order first reached; checking it before expanding a
        // handle stops cycles and shared children from being walked twice.
        Set<DSHandle> all = new LinkedHashSet<DSHandle>();
        List<DSHandle> todo = new ArrayList<DSHandle>();
        for (int i = 0; i < roots.length; i++) todo.add(roots[i]);
        while (!todo.isEmpty()) {
            // remove(0) takes the oldest entry, so the walk is breadth-first: with A containing B
            // and C, and B containing C, the result is A, B, C, and the second C is skipped.
            DSHandle h = todo.remove(0);
            if (!all.add(h)) continue;
            // Containment link types are looked up for each handle from its own class, so each
            // kind of container follows its own links.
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
        // Without cascade only the target changes; with it, the target comes first, followed by
        // its contents in the order withContents gives.
        DSHandle[] handles = cascade ? withContents(new DSHandle[] { target }) : new DSHandle[] { target };
        // Each object is loaded with empty property and link select sets and the ACL flag set to
        // true; only the items' ACL entries and handles are used below.
        DbResultItem[] items = loadItems(handles, new DbSelectSetFH(new DSSelectSet(), new DSSelectSet(), true));
        List<DSHandle> affected = new ArrayList<DSHandle>();
        try {
            for (int i = 0; i < items.length; i++) {
                // The ACL is rebuilt as a map from principal to permission bits in the existing
                // order; a principal listed twice keeps its last value.
                Map<DSHandle, Integer> acl = new java.util.LinkedHashMap<DSHandle, Integer>();
                DSAclEntry[] old = items[i].getAclEntries();
                if (old != null) for (int j = 0; j < old.length; j++) acl.put(old[j].principal, Integer.valueOf(old[j].permissions));
                // Removal clears bits rather than whole entries, and only for principals already
                // present.
                if (entriesToRemove != null) for (int j = 0; j < entriesToRemove.length; j++) {
                    Integer p = acl.get(entriesToRemove[j].principal);
                    if (p != null) acl.put(entriesToRemove[j].principal, Integer.valueOf(p.intValue() & ~entriesToRemove[j].permissions));
                }
                // The steps run in order: clear bits, drop whole principals, then add bits. P with
                // 7 (bits 111), after removing 2 and adding 8, ends at 13; a principal both
                // dropped and added ends with only the added bits.
                if (principalsToRemove != null) for (int j = 0; j < principalsToRemove.length; j++) acl.remove(principalsToRemove[j]);
                if (entriesToAdd != null) for (int j = 0; j < entriesToAdd.length; j++) {
                    Integer p = acl.get(entriesToAdd[j].principal);
                    acl.put(entriesToAdd[j].principal, Integer.valueOf((p == null ? 0 : p.intValue()) | entriesToAdd[j].permissions));
                }
                List<DSAclEntry> entries = new ArrayList<DSAclEntry>();
                // Principals left with no bits are omitted, so clearing all of a principal's bits
                // removes its entry.
                for (Map.Entry<DSHandle, Integer> e : acl.entrySet()) {
                    if (e.getValue().intValue() != 0) entries.add(new DSAclEntry(e.getKey(), e.getValue().intValue()));
                }
                // Each object's whole ACL is replaced with the rebuilt list.
                bsession.setAcl(items[i].getHandle(), entries.toArray(new DSAclEntry[entries.size()]));
                affected.add(items[i].getHandle());
                // affectedHandles is refreshed after every object, so if a later setAcl fails, the
                // state still lists the objects already changed; state becomes 2 only after all
                // succeed.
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
        // With children, contents are found through containment links before anything is expunged.
        DSHandle[] all = alsoDeleteChildren ? withContents(handles) : handles;
        try {
            bsession.expunge(all);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
        // The expunge data records every handle that was expunged, with an empty string array;
        // state becomes 2 only after the backend call has returned.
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
        // The handles asked for are recorded as restored, just as given.
        state.restoredObjects = handles;
        state.state = 2;
    }

    public void deleteObjectsJob(DSHandle[] handles, DSSelectSet select, boolean alsoDeleteChildren,
                                 DSDeleteObjectsJobState state)
        throws DSException
    {
        DSHandle[] all = alsoDeleteChildren ? withContents(handles) : handles;
        try {
            // The report's iterator is kept in the state as a one-element array; state becomes 2
            // only if the delete call returned.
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
        // The owner property is matched against the principal's string form, with no collection
        // scope and no cap on results.
        DSQuery q = new DSQuery(DSQuery.matches("owner", principal.toString()),
            DSSelectSet.NO_PROPERTIES, (com.cymelia.docushare.query.DSCollectionScope)null,
            null, null, Integer.MAX_VALUE);
        try {
            // Results come straight from the backend, from index 0, and are read only through the
            // iterator it returns, not through DSResultIteratorImpl.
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
            // Owned objects go first, in one delete call, then the user alone; if the first call
            // fails, the user is not deleted.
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
            // Owners change one object at a time, reusing the same map; a failure partway leaves
            // the earlier objects reassigned and the user not deleted.
            for (int i = 0; i < owned.length; i++) bsession.setProperties(owned[i], owner);
            bsession.delete(new DSHandle[] { user });
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }
}
