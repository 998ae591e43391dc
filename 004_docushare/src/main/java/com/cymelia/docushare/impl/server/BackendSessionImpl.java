/*
 * Serves one remote client's session over RMI. Most public calls first refuse work when the
 * session may only change the password. Each then runs its body inside server.withConnection with
 * a DbConnection, checking the principal's rights through permissions and require before it reads
 * or changes objects, links, access lists, stored files or the trash. Administrators and an
 * object's owner get all three right bits; anyone else gets the bits the connection finds for the
 * principal's membership. Search results are kept in two static maps shared by every session under
 * one key, so nextSearchResults can read later pages until removeSearchResult drops them. Guest
 * sessions are counted on the server from construction until close.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbContentElementInfo;
import com.cymelia.docushare.db.DbDeleteReport;
import com.cymelia.docushare.db.DbInstancesIterator;
import com.cymelia.docushare.db.DbXDBResultItem;
import com.cymelia.docushare.db.DbXDBResultIterator;
import com.cymelia.docushare.db.SearchResultCloseNotifier;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbPropDesc;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.db.jdbc.DbMembershipJDBC;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.db.jdbc.HandleHelper;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.client.DSContentElementImpl;
import com.cymelia.docushare.impl.DbSelectSetFH;
import com.cymelia.docushare.jobservice.DSReplaceAclJobState;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSQuery;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The server side of a session: every call checks the principal's rights and works on the
 * database. Rights are the bits WRITE (1), READ (2) and MANAGE (4) of the object's access entries for the
 * principal and its groups; the owner and administrators hold them all.
 */
public class BackendSessionImpl extends UnicastRemoteObject implements BackendSession
{
    /**
     * The rights are separate bits combined with OR. For example, READ | WRITE is 3, and require
     * only passes when every bit asked for is held.
     */
    public static final int WRITE = 1;
    public static final int READ = 2;
    public static final int MANAGE = 4;
    /**
     * ALL is 7. permissions returns it for administrators and owners, and createObject gives it to
     * a new object's owner by default.
     */
    static final int ALL = READ | WRITE | MANAGE;

    /**
     * Search results kept for later pages, by key, until no client holds them.
     */
    private static final Map<Integer, DbResultIterator> searchResults = new HashMap<Integer, DbResultIterator>();

    /**
     * Every entry written by addAccessEntry goes to this one shared logger as a single line.
     */
    private static final DSLogger accessLog = DSLogger.getInstance("com.cymelia.docushare.access");

    /**
     * Supplies the connections, class and link descriptions, counters and event announcements that
     * the calls below rely on.
     */
    private final BackendServerImpl server;
    /**
     * Supplies the principal, its administrator flags and its group membership for every rights
     * check in this session.
     */
    private final DbMembershipJDBC membership;
    private final DSHandle principal;
    private final String applicationName;
    /**
     * When set, usable rejects every call that checks it. Only changePassword, reading the
     * principal's own object through getObjects and the calls without usable stay open.
     */
    private final boolean changePasswordOnly;
    private final boolean mustChangePassword;
    private Locale locale;

    BackendSessionImpl(BackendServerImpl server, DbMembershipJDBC membership, Locale locale,
                       String applicationName, boolean changePasswordOnly, boolean mustChangePassword)
        throws RemoteException
    {
        this.server = server;
        this.membership = membership;
        this.principal = membership.getPrincipalHandle();
        this.locale = locale;
        this.applicationName = applicationName;
        this.changePasswordOnly = changePasswordOnly;
        this.mustChangePassword = mustChangePassword;
        // Guest sessions raise the server's active guest count here, and close lowers it again.
        if (principal.equals(HandleHelper.guest_handle)) server.activeGuests.incrementAndGet();
    }

    public static void removeSearchResult(int key)
    {
        // Both maps are changed under the lock on searchResults, so a key is dropped from both at
        // once. An unknown key changes nothing.
        synchronized (searchResults) {
            searchResults.remove(Integer.valueOf(key));
            keptSelects.remove(Integer.valueOf(key));
        }
    }

    /**
     * Whether the server still keeps the search result.
     */
    static boolean isKept(int key)
    {
        synchronized (searchResults) {
            // Takes the same lock as search and removeSearchResult, so it sees a key as soon as
            // search has stored it.
            return searchResults.containsKey(Integer.valueOf(key));
        }
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    /**
     * Whether the user must choose a new password before doing anything else.
     */
    public boolean mustChangePassword()
    {
        return mustChangePassword;
    }

    // ---------------------------------------------------------------- rights

    private void usable() throws DSException
    {
        // Throws the same code 5 that require uses for refused rights. changePassword,
        // getPermissions, addAccessEntry and close never call this.
        if (changePasswordOnly) throw new DSException(5, "This session may only change the password");
    }

    /**
     * The rights the principal holds on the object.
     */
    private int permissions(DbConnection c, DSHandle h, boolean deletedToo) throws DSException
    {
        // Loads only the owner property. deletedToo lets the load reach objects in the trash,
        // which restore, expunge and getDeleted need.
        Object owner = c.loadItem(h, new String[] { "owner" }, null, false, deletedToo).getProperties().get("owner");
        // Administrators and the owner get ALL without the object's access entries being read.
        if (membership.isAdmin() || principal.equals(owner)) return ALL;
        // Anyone else gets the bits the connection combines from the object's entries for the
        // principal's membership.
        return c.getPermissions(h, membership.getMembership());
    }

    private void require(DbConnection c, DSHandle h, int right, boolean deletedToo) throws DSException
    {
        // Every bit of right must be held. Asking for READ | WRITE (3) when the held bits are 2
        // fails, since 2 & 3 is 2, not 3.
        if ((permissions(c, h, deletedToo) & right) != right) {
            throw new DSException(5, principal + " may not do this with " + h);
        }
    }

    private boolean accountAdmin()
    {
        // Any one of the three administrator kinds is enough to create users or groups or to
        // change a group's membership.
        return membership.isAdmin() || membership.isAccountAdmin() || membership.isDomainAccountAdmin();
    }

    // ---------------------------------------------------------------- objects

    public DbResultItem[] getObjects(final DSHandle[] handles, DSSelectSet properties, DSSelectSet linkTypes,
                                     boolean acl)
        throws DSException
    {
        final DbSelectSetFH select = new DbSelectSetFH(properties, linkTypes, acl);
        // A change-password-only session may still read its own principal object, so the check
        // runs for anything other than that single handle. An empty array also reaches usable and
        // fails.
        if (changePasswordOnly && !(handles.length == 1 && handles[0].equals(principal))) usable();
        return server.withConnection("getObjects", new BackendServerImpl.Work<DbResultItem[]>() {
            public DbResultItem[] run(DbConnection c) throws DSException {
                DbResultItem[] items = new DbResultItem[handles.length];
                // The property and link names are worked out once and used for every handle.
                String[] names = names(select);
                String[] links = select.getLinksSelectSet() == null ? null : select.getLinksSelectSet().getNames();
                for (int i = 0; i < handles.length; i++) {
                    // Rights are checked handle by handle inside one connection, so a single
                    // unreadable handle makes the whole call throw and no items are returned.
                    require(c, handles[i], READ, false);
                    items[i] = c.loadItem(handles[i], names, links, select.getACL(), false);
                    // The stored password hash never goes back to the client. page, getInstances
                    // and getDeleted strip it the same way.
                    items[i].getProperties().remove("password");
                }
                return items;
            }
        });
    }

    /**
     * The property names of a select set, without their class qualifiers.
     */
    static String[] names(DbSelectSetFH select)
    {
        if (select.getPropsSelectSet() == null) return new String[0];
        String[] names = select.getPropsSelectSet().getNames();
        // Keeps the text after the last dot, so Document.title becomes title. A name with no dot
        // stays whole, because lastIndexOf gives -1 and substring starts at 0.
        for (int i = 0; i < names.length; i++) names[i] = names[i].substring(names[i].lastIndexOf('.') + 1);
        return names;
    }

    public DSHandle createObject(final String className, final Map properties, final DSHandle owner,
                                 final DSAclEntry[] acl)
        throws DSException
    {
        usable();
        final DbClass dbclass = server.getDbClass(className);
        // Classes with a negative classID are refused here, and getInstances and search refuse or
        // skip them the same way.
        if (dbclass == null || dbclass.classID < 0) throw new DSException(1105, "No class to create: " + className);
        // isTypeOf makes the account-administrator rule cover classes derived from User or Group
        // as well.
        if ((server.isTypeOf(className, "User") || server.isTypeOf(className, "Group")) && !accountAdmin()) {
            throw new DSException(5, "Only an account administrator may create a " + className);
        }
        // Required properties are checked before any connection is taken. A missing value, a null,
        // or a value that is blank after trimming fails and counts as an ingest failure.
        for (int i = 0; i < dbclass.propDescs.length; i++) {
            DbPropDesc d = dbclass.propDescs[i];
            Object v = properties.get(d.getName());
            if (d.isRequired() && (v == null || v.toString().trim().length() == 0)) {
                fail();
                throw new DSException(4, "The property " + d.getName() + " of " + className + " is required");
            }
        }
        try {
            DSHandle h = server.withConnection("createObject", new BackendServerImpl.Work<DSHandle>() {
                public DSHandle run(DbConnection c) throws DSException {
                    Map props = prepared(dbclass, properties);
                    // With no owner given, the principal owns the new object. The owner and both
                    // dates are put after prepared, so they replace any values the caller sent.
                    DSHandle theOwner = owner == null ? principal : owner;
                    Date now = new Date();
                    props.put("owner", theOwner);
                    // New users are active unless the caller gave isActive.
                    if (server.isTypeOf(dbclass.name, "User") && props.get("isActive") == null) props.put("isActive", Boolean.TRUE);
                    props.put("create_date", now);
                    props.put("modified_date", now);
                    DSHandle made = c.createObject(dbclass.name, props, null);
                    // Without an explicit list, the owner gets ALL (7) and the all-users group
                    // gets READ (2).
                    c.setAcl(made, acl != null ? acl : new DSAclEntry[] {
                        new DSAclEntry(theOwner, ALL), new DSAclEntry(HandleHelper.all_users_handle, READ) });
                    return made;
                }
            });
            // The ingest counters move only for sessions opened by the application named Ingester:
            // success is counted here, failure in fail.
            if ("Ingester".equals(applicationName)) server.ingested.incrementAndGet();
            return h;
        } catch (DSException e) {
            // A failure inside the connection is counted as well, then rethrown unchanged.
            fail();
            throw e;
        }
    }

    private void fail()
    {
        if ("Ingester".equals(applicationName)) server.ingestFailed.incrementAndGet();
    }

    private Map prepared(DbClass dbclass, Map properties) throws DSException
    {
        // A new object has no properties of its own yet, so only the class's descriptions are
        // known.
        return prepared(dbclass, properties, new DbPropDesc[0]);
    }

    /**
     * The properties to store: only the class's own and those the object holds beyond them, a
     * password stored hashed.
     */
    private Map prepared(DbClass dbclass, Map properties, DbPropDesc[] instanceProps) throws DSException
    {
        Map props = new HashMap();
        Set<String> known = new LinkedHashSet<String>();
        // known holds the class's property names plus those the object itself carries, which
        // addInstanceProperties adds.
        for (int i = 0; i < dbclass.propDescs.length; i++) known.add(dbclass.propDescs[i].getName());
        for (int i = 0; i < instanceProps.length; i++) known.add(instanceProps[i].getName());
        for (Object o : properties.entrySet()) {
            Map.Entry e = (Map.Entry)o;
            String name = (String)e.getKey();
            // A User's password is hashed together with the username from the same map, so
            // setProperties must put the username in first. A null password is stored as null, and
            // the password is accepted ahead of the known check.
            if (name.equals("password") && server.isTypeOf(dbclass.name, "User")) {
                props.put(name, e.getValue() == null ? null : AuthenticationUtilities.hashPassword(
                    (String)e.getValue(), (String)properties.get("username")));
            } else if (known.contains(name)) {
                props.put(name, e.getValue());
            } else {
                // Any name outside known fails the whole call before anything is stored.
                throw new DSException(4, "No property " + name + " in class " + dbclass.name);
            }
        }
        return props;
    }

    public void setProperties(final DSHandle handle, final Map properties) throws DSException
    {
        usable();
        server.withConnection("setProperties", new BackendServerImpl.Work<Object>() {
            public Object run(DbConnection c) throws DSException {
                // Changing the owner takes MANAGE (4); any other change takes WRITE (1).
                require(c, handle, properties.containsKey("owner") ? MANAGE : WRITE, false);
                DbClass dbclass = server.getDbClass(handle.getClassName());
                Map props = new HashMap(properties);
                // hashPassword needs the username. When only a password is sent, the stored
                // username is loaded for the hash, then removed so it is not written back.
                if (props.containsKey("password") && !props.containsKey("username")) {
                    props.put("username", c.loadItem(handle, new String[] { "username" }, null, false, false)
                        .getProperties().get("username"));
                    // When the caller sends a username along with the password, the hash uses the
                    // new username and both are stored.
                    props = prepared(dbclass, props, c.getInstancePropDescs(handle));
                    props.remove("username");
                } else {
                    props = prepared(dbclass, props, c.getInstancePropDescs(handle));
                }
                // Unlike createObject, only required properties named in the change are checked.
                // Leaving one out keeps its stored value, but setting it to null or blank fails.
                for (int i = 0; i < dbclass.propDescs.length; i++) {
                    DbPropDesc d = dbclass.propDescs[i];
                    if (d.isRequired() && props.containsKey(d.getName())) {
                        Object v = props.get(d.getName());
                        if (v == null || v.toString().trim().length() == 0) {
                            throw new DSException(4, "The property " + d.getName() + " is required");
                        }
                    }
                }
                // modified_date is stamped only after every check has passed.
                props.put("modified_date", new Date());
                c.setProperties(handle, props);
                // Listeners are told after the change is stored. A new owner is announced a second
                // time, as a reassignment.
                server.announceForPropChange(handle, props, dbclass.propDescs);
                if (props.containsKey("owner")) server.announceForReassignOwner(new DSHandle[] { handle });
                return null;
            }
        });
    }

    public void addInstanceProperties(final DSHandle handle, final DSPropDesc[] propDescs) throws DSException
    {
        usable();
        server.withConnection("addInstanceProperties", new BackendServerImpl.Work<Object>() {
            public Object run(DbConnection c) throws DSException {
                // Adding properties to a single object needs the same WRITE right as changing its
                // values.
                require(c, handle, WRITE, false);
                c.addInstancePropDescs(handle, propDescs);
                return null;
            }
        });
    }

    // ---------------------------------------------------------------- links and access

    public DSHandle[] getLinks(final DSHandle handle, final String linkType, final boolean destinations)
        throws DSException
    {
        usable();
        return server.withConnection("getLinks", new BackendServerImpl.Work<DSHandle[]>() {
            public DSHandle[] run(DbConnection c) throws DSException {
                // The source must be readable. Linked objects the principal can't read are dropped
                // without an error, so the result can be shorter than the stored links.
                require(c, handle, READ, false);
                DSHandle[] linked = c.getLinks(handle, linkType, destinations);
                List<DSHandle> readable = new ArrayList<DSHandle>();
                for (int i = 0; i < linked.length; i++) {
                    if ((permissions(c, linked[i], false) & READ) != 0) readable.add(linked[i]);
                }
                return readable.toArray(new DSHandle[readable.size()]);
            }
        });
    }

    /**
     * Adding to a group's members takes an account administrator; users link their own personal
     * collection (associated_collection) without more; any other link takes the right to write to
     * its source.
     */
    private void requireLink(DbConnection c, DSHandle source, String linkType) throws DSException
    {
        if (linkType.equals("membership")) {
            // This branch never looks at the source, so an account administrator may change the
            // membership of any group.
            if (!accountAdmin()) throw new DSException(5, "Only an account administrator may change a group");
        } else if (!(linkType.equals("associated_collection") && source.equals(principal))) {
            require(c, source, WRITE, false);
        }
    }

    public void addLink(final DSHandle source, final String linkType, final DSHandle destination)
        throws DSException
    {
        usable();
        server.withConnection("addLink", new BackendServerImpl.Work<Object>() {
            public Object run(DbConnection c) throws DSException {
                // a draft waits on a weblog that its writer may only read, until it is approved
                if (linkType.equals("draftWeblog")) require(c, source, READ, false);
                else requireLink(c, source, linkType);
                // The destination must exist. Some link description must allow this link type from
                // the source's class or a supertype to the destination's class or a supertype.
                if (!c.exists(destination)) throw new DSException(3, "No such object: " + destination);
                boolean known = false;
                // The loop checks every description; one match is enough.
                for (DbLinkDesc d : server.linkDescList()) {
                    if (d.linkType.equals(linkType) && server.isTypeOf(source.getClassName(), d.sourceClassName)
                        && server.isTypeOf(destination.getClassName(), d.destinationClassName)) known = true;
                }
                if (!known) throw new DSException(9, "No " + linkType + " link from " + source + " to " + destination);
                c.addLink(source, linkType, destination);
                return null;
            }
        });
    }

    public void removeLink(final DSHandle source, final String linkType, final DSHandle destination)
        throws DSException
    {
        usable();
        server.withConnection("removeLink", new BackendServerImpl.Work<Object>() {
            public Object run(DbConnection c) throws DSException {
                // Removing uses the same rights as adding except for draftWeblog. Neither the
                // destination's existence nor the link descriptions are checked.
                requireLink(c, source, linkType);
                c.removeLink(source, linkType, destination);
                return null;
            }
        });
    }

    public void setAcl(final DSHandle handle, final DSAclEntry[] acl) throws DSException
    {
        usable();
        server.withConnection("setAcl", new BackendServerImpl.Work<Object>() {
            public Object run(DbConnection c) throws DSException {
                require(c, handle, MANAGE, false);
                // The entries before the change are read first, so the announcement can carry both
                // the old and the new list.
                DSAclEntry[] before = c.getAcl(handle);
                c.setAcl(handle, acl);
                server.announceForACLChange(new DSHandle[] { handle },
                    new DbConnection.LinkACLChangeReport[] { new DbConnection.LinkACLChangeReport(handle, before, acl) });
                return null;
            }
        });
    }

    public void replaceAclEntriesJob(final DSHandle target, final DSAclEntry[] entries, final boolean cascade,
                                     boolean strictBreadth, final DSReplaceAclJobState state)
        throws DSException
    {
        usable();
        server.withConnection("replaceAclEntriesJob", new BackendServerImpl.Work<Object>() {
            public Object run(DbConnection c) throws DSException {
                List<DSHandle> done = new ArrayList<DSHandle>();
                List<DSHandle> todo = new ArrayList<DSHandle>();
                todo.add(target);
                // keepGoing is read before each object, so clearing it stops the walk between
                // objects.
                while (!todo.isEmpty() && state.keepGoing) {
                    DSHandle h = todo.remove(0);
                    if (done.contains(h)) continue;
                    // An object the principal can't manage throws and ends the walk at that
                    // object.
                    require(c, h, MANAGE, false);
                    c.setAcl(h, entries);
                    done.add(h);
                    // affectedObjects is replaced with a fresh array after each object, so anyone
                    // reading the state sees progress as it happens.
                    state.affectedObjects = done.toArray(new DSHandle[done.size()]);
                    // Without cascade, only target is changed.
                    if (!cascade) break;
                    for (DbLinkDesc d : server.linkDescList()) {
                        // Children are followed through every containment link type whose source
                        // class the object belongs to.
                        if (d.containment && server.isTypeOf(h.getClassName(), d.sourceClassName)) {
                            DSHandle[] children = c.getLinks(h, d.linkType, true);
                            for (int i = 0; i < children.length; i++) todo.add(children[i]);
                        }
                    }
                }
                // State 2 is set whenever the walk ends without an exception, whether it ran out
                // of objects or keepGoing stopped it.
                state.state = 2;
                return null;
            }
        });
    }

    // ---------------------------------------------------------------- content

    public void storeContent(final DSHandle handle, final String[] fileNames, final byte[][] data)
        throws DSException
    {
        usable();
        server.withConnection("storeContent", new BackendServerImpl.Work<Object>() {
            public Object run(DbConnection c) throws DSException {
                require(c, handle, WRITE, false);
                // The files go in a directory named after the object's numeric id under
                // server.contentDir.
                File dir = new File(server.contentDir, String.valueOf(HandleHelper.idFromHandle(handle)));
                DbContentElementInfo[] files = new DbContentElementInfo[fileNames.length];
                try {
                    dir.mkdirs();
                    for (int i = 0; i < fileNames.length; i++) {
                        // Each name is cut to its last path part and prefixed with its position.
                        // For example, a/b.txt at position 0 becomes 0-b.txt, so two files sent
                        // with the same name don't overwrite each other.
                        File f = new File(dir, i + "-" + new File(fileNames[i]).getName());
                        // Files.write replaces any file already at that path.
                        Files.write(f.toPath(), data[i]);
                        // Each element records its position as its order, the name as sent, the
                        // path written and the byte count of data[i] as its size.
                        files[i] = new DbContentElementInfo(i, fileNames[i], f.getPath(), null,
                            data[i].length, 0, false);
                    }
                } catch (IOException e) {
                    throw new DSException(9, "Can't store the files of " + handle, e);
                }
                // The element list is stored only after every file is written. An IOException
                // throws before this line runs.
                c.setContent(handle, files);
                return null;
            }
        });
    }

    public byte[] readContent(final DSHandle handle, final int order, final long offset, final int length)
        throws DSException
    {
        usable();
        return server.withConnection("readContent", new BackendServerImpl.Work<byte[]>() {
            public byte[] run(DbConnection c) throws DSException {
                require(c, handle, READ, false);
                DbContentElementInfo[] files = c.getContent(handle);
                for (int i = 0; i < files.length; i++) {
                    // Elements are matched on their stored order, not on their place in the array.
                    if (files[i].getOrder() != order) continue;
                    try (RandomAccessFile f = new RandomAccessFile(files[i].getContentRepoHandle(), "r")) {
                        // At most the bytes left after offset are read. A 1000-byte file read at
                        // offset 900 with length 500 gives 100 bytes; an offset past the end gives
                        // an empty array.
                        long left = Math.max(0L, f.length() - offset);
                        byte[] b = new byte[(int)Math.min(left, length)];
                        f.seek(offset);
                        f.readFully(b);
                        return b;
                    } catch (IOException e) {
                        throw new DSException(9, "Can't read the files of " + handle, e);
                    }
                }
                // Reached only when no element has the requested order.
                throw new DSException(3, "No file " + order + " in " + handle);
            }
        });
    }

    // ---------------------------------------------------------------- trash

    public DbDeleteReport delete(final DSHandle[] handles) throws DSException
    {
        usable();
        return server.withConnection("delete", new BackendServerImpl.Work<DbDeleteReport>() {
            public DbDeleteReport run(DbConnection c) throws DSException {
                int count = 0;
                DbResultIterator notDeleted = new DbResultIterator();
                DbResultIterator deleted = new DbResultIterator();
                for (int i = 0; i < handles.length; i++) {
                    // The admin and guest principals are never deleted, nor is anything the
                    // principal can't manage. These go into notDeleted with empty properties
                    // instead of failing the call.
                    if (handles[i].equals(HandleHelper.admin_handle) || handles[i].equals(HandleHelper.guest_handle)
                        || (permissions(c, handles[i], false) & MANAGE) == 0) {
                        notDeleted.add(new DbResultItem(handles[i], new HashMap()));
                        continue;
                    }
                    // Each object is loaded with its access entries before it is marked, so the
                    // announcement can describe it. setDeleted is passed the principal along with
                    // the flag.
                    deleted.add(c.loadItem(handles[i], null, null, true, false));
                    c.setDeleted(handles[i], true, principal);
                    count++;
                }
                DSHandle[] gone = new DSHandle[deleted.size()];
                // deleted is read through once here to collect the handles, in the order they were
                // marked.
                for (int i = 0; i < gone.length; i++) gone[i] = deleted.next().getHandle();
                // Delete events are gathered into one batch by announceForDelete, then sent
                // together.
                BackendEventBatchMaker batch = new BackendEventBatchMaker();
                server.announceForDelete(gone, deleted, batch);
                server.emitEvents(batch);
                return new DbDeleteReport(count, notDeleted);
            }
        });
    }

    public void restore(final DSHandle[] handles) throws DSException
    {
        usable();
        server.withConnection("restore", new BackendServerImpl.Work<Object>() {
            public Object run(DbConnection c) throws DSException {
                for (int i = 0; i < handles.length; i++) {
                    // deletedToo is true because the objects being restored are in the trash.
                    require(c, handles[i], MANAGE, true);
                    c.setDeleted(handles[i], false, null);
                }
                return null;
            }
        });
    }

    public void expunge(final DSHandle[] handles) throws DSException
    {
        usable();
        server.withConnection("expunge", new BackendServerImpl.Work<Object>() {
            public Object run(DbConnection c) throws DSException {
                for (int i = 0; i < handles.length; i++) {
                    require(c, handles[i], MANAGE, true);
                    // expunge returns the paths of the object's stored files. Each file is
                    // deleted, then its directory, which File.delete removes only once empty, so
                    // the directory stays until its last file is gone. Failed deletes are ignored.
                    String[] files = c.expunge(handles[i]);
                    for (int j = 0; j < files.length; j++) {
                        File f = new File(files[j]);
                        f.delete();
                        f.getParentFile().delete();
                    }
                }
                return null;
            }
        });
    }

    // ---------------------------------------------------------------- search

    public DbResultIterator search(final DSQuery query, final int offset, final int count) throws DSException
    {
        usable();
        final DbSelectSetFH select = new DbSelectSetFH(query.getSelectSet(), null, false);
        return server.withConnection("search", new BackendServerImpl.Work<DbResultIterator>() {
            public DbResultIterator run(DbConnection c) throws DSException {
                // classes stays null when the query names none. Otherwise each named class widens
                // to every class that is a type of it and has a non-negative classID, each listed
                // once.
                String[] classes = null;
                if (query.getClassNames() != null) {
                    List<String> names = new ArrayList<String>();
                    DbClass[] all = server.getDSClasses();
                    for (int i = 0; i < all.length; i++) {
                        for (int j = 0; j < query.getClassNames().length; j++) {
                            if (all[i].classID >= 0 && server.isTypeOf(all[i].name, query.getClassNames()[j])
                                && !names.contains(all[i].name)) names.add(all[i].name);
                        }
                    }
                    classes = names.toArray(new String[names.size()]);
                }
                List<String> containment = new ArrayList<String>();
                // The names of all containment link types go to the connection's search together
                // with the query and the class list.
                for (DbLinkDesc d : server.linkDescList()) if (d.containment) containment.add(d.linkType);
                DSHandle[] found = c.search(query, classes, containment.toArray(new String[containment.size()]));
                List<DbResultItem> readable = new ArrayList<DbResultItem>();
                for (int i = 0; i < found.length; i++) {
                    // Rights are checked after the search, so the total and the window below count
                    // only hits the principal may read.
                    if ((permissions(c, found[i], false) & READ) != 0) readable.add(new DbResultItem(found[i], null));
                }
                // The kept window starts at offset and holds at most count hits. For example, 250
                // readable hits with offset 200 and count 100 keep hits 200 to 249; an offset past
                // the end, or a count of zero or less, keeps none.
                int from = Math.min(offset, readable.size());
                DbResultIterator kept = new DbResultIterator(new ArrayList<DbResultItem>(
                    readable.subList(from, Math.min(readable.size(), from + Math.max(0, count)))));
                // Only the first CHUNK (100) items of the window are loaded with properties now.
                // The rest stay bare handles until nextSearchResults loads them.
                DbResultIterator first = page(c, kept, 0, CHUNK, select);
                // total is the number of all readable hits, not the size of the kept window.
                first.total = readable.size();
                try {
                    // Keys come from a static counter shared by every session.
                    int key = nextSearchKey++;
                    synchronized (searchResults) {
                        searchResults.put(Integer.valueOf(key), kept);
                        keptSelects.put(Integer.valueOf(key), select);
                    }
                    // The key goes back with the first page, so the client can ask for later pages
                    // with nextSearchResults.
                    first.searchKey = key;
                    first.closeNotifier = new SearchResultCloseNotifier(key);
                } catch (RemoteException e) {
                    throw new DSException(28, e);
                }
                return first;
            }
        });
    }

    /**
     * The number of items search loads with properties for its first page.
     */
    private static final int CHUNK = 100;
    private static int nextSearchKey = 0;
    /**
     * Holds each search's select set under the same key as searchResults and behind its lock, so
     * later pages load the same properties as the first.
     */
    private static final Map<Integer, DbSelectSetFH> keptSelects = new HashMap<Integer, DbSelectSetFH>();

    /**
     * Up to count of the kept handles from position from on, read with the select set.
     */
    private DbResultIterator page(DbConnection c, DbResultIterator kept, int from, int count, DbSelectSetFH select)
        throws DSException
    {
        String[] names = names(select);
        DbResultIterator page = new DbResultIterator();
        // reset rewinds the kept iterator before each walk from its start. Items before from are
        // skipped, so a page from 200 with count 100 loads positions 200 to 299.
        kept.reset();
        for (int i = 0; kept.hasNext(); i++) {
            DbResultItem h = kept.next();
            if (i < from) continue;
            if (page.size() >= count) break;
            DbResultItem item = c.loadItem(h.getHandle(), names, null, false, false);
            // As in getObjects, the password hash is stripped from every loaded item.
            item.getProperties().remove("password");
            page.add(item);
        }
        return page;
    }

    public DbResultIterator nextSearchResults(final int searchKey, final int from, final int count)
        throws DSException
    {
        usable();
        final DbResultIterator kept;
        final DbSelectSetFH select;
        // Both entries are read under one lock, matching removeSearchResult, which drops them
        // together.
        synchronized (searchResults) {
            kept = searchResults.get(Integer.valueOf(searchKey));
            select = keptSelects.get(Integer.valueOf(searchKey));
        }
        // An unknown key, or one already removed, fails before any connection is taken.
        if (kept == null) throw new DSException(3, "No search result " + searchKey);
        return server.withConnection("nextSearchResults", new BackendServerImpl.Work<DbResultIterator>() {
            public DbResultIterator run(DbConnection c) throws DSException {
                // The handles were filtered for READ when the search ran and are not checked again
                // here.
                DbResultIterator page = page(c, kept, from, count, select);
                page.total = kept.total;
                return page;
            }
        });
    }

    public DbXDBResultIterator searchContent(final String terms, final int max) throws DSException
    {
        usable();
        // Terms are lower-cased, trimmed and split on whitespace. Blank terms give one empty word,
        // which every text contains.
        final String[] words = terms.toLowerCase().trim().split("\\s+");
        return server.withConnection("searchContent", new BackendServerImpl.Work<DbXDBResultIterator>() {
            public DbXDBResultIterator run(DbConnection c) throws DSException {
                DbXDBResultIterator hits = new DbXDBResultIterator();
                // Every Rendition is read in turn from disk until max hits are found. A document
                // counts once for each of its matching renditions.
                DSHandle[] renditions = c.getInstances("Rendition", 0L, Integer.MAX_VALUE, null, null);
                for (int r = 0; r < renditions.length && hits.size() < max; r++) {
                    DSHandle[] versions = c.getLinks(renditions[r], "rendition", false);
                    // The document is found by taking the first handle getLinks returns for
                    // rendition, then that handle's first for version. Renditions without that
                    // chain, or whose document the principal can't read, are skipped.
                    DSHandle[] docs = versions.length == 0 ? new DSHandle[0] : c.getLinks(versions[0], "version", false);
                    if (docs.length == 0 || (permissions(c, docs[0], false) & READ) == 0) continue;
                    DbContentElementInfo[] files = c.getContent(renditions[r]);
                    List<String> passages = new ArrayList<String>();
                    for (int f = 0; f < files.length; f++) {
                        String text;
                        try {
                            // Files are decoded as UTF-8, and one that can't be read is skipped
                            // without failing the search.
                            text = new String(Files.readAllBytes(new File(files[f].getContentRepoHandle()).toPath()), "UTF-8");
                        } catch (IOException e) {
                            continue;
                        }
                        String lower = text.toLowerCase();
                        boolean all = true;
                        // A file counts only when every word appears somewhere in its lower-cased
                        // text.
                        for (int w = 0; w < words.length; w++) all &= lower.contains(words[w]);
                        if (!all) continue;
                        for (int w = 0; w < words.length; w++) {
                            int at = lower.indexOf(words[w]);
                            // Each word adds a passage of up to 40 characters either side of its
                            // first place. For example, a 5-letter word at position 100 gives
                            // characters 60 to 145, trimmed.
                            passages.add(text.substring(Math.max(0, at - 40), Math.min(text.length(), at + words[w].length() + 40)).trim());
                        }
                    }
                    if (passages.isEmpty()) continue;
                    DbResultItem doc = c.loadItem(docs[0], new String[] { "title" }, null, false, false);
                    // The path is built from the document handle and the original name of the
                    // rendition's first file, even when the matching passages came from a later
                    // file.
                    hits.add(new DbXDBResultItem(doc, "/" + docs[0] + "/" + files[0].getOriginalName(),
                        passages.toArray(new String[passages.size()])));
                }
                return hits;
            }
        });
    }

    public DbInstancesIterator getInstances(final DbInstancesIterator request) throws DSException
    {
        usable();
        final DbClass dbclass = server.getDbClass(request.classname);
        if (dbclass == null || dbclass.classID < 0) throw new DSException(1105, "No such class: " + request.classname);
        return server.withConnection("getInstances", new BackendServerImpl.Work<DbInstancesIterator>() {
            public DbInstancesIterator run(DbConnection c) throws DSException {
                // The answer starts from the request's settings and the class's highest index.
                DbInstancesIterator answer = new DbInstancesIterator(dbclass.name, request.selectList,
                    request.permissions, c.getHighestIndex(dbclass.name), request.filterPropname,
                    request.filterValues, request.classNextID, request.instancesChunkSize);
                String[] names = names(new DbSelectSetFH(request.selectList, null, false));
                long after = request.classNextID;
                // Fills the chunk pass by pass. Each pass asks for instances after the last index
                // seen and skips those the principal can't read; the loop stops once the chunk is
                // full or the class has no more.
                while (answer.size() < request.instancesChunkSize) {
                    DSHandle[] found = c.getInstances(dbclass.name, after, request.instancesChunkSize,
                        request.filterPropname, request.filterValues);
                    if (found.length == 0) {
                        // When nothing more is found, the next position becomes the answer's
                        // highestHandle.
                        after = answer.highestHandle;
                        break;
                    }
                    for (int i = 0; i < found.length && answer.size() < request.instancesChunkSize; i++) {
                        // after moves past every handle examined, readable or not, so skipped
                        // handles aren't fetched again on the next pass or the next request.
                        after = found[i].getIndex();
                        if ((permissions(c, found[i], false) & READ) == 0) continue;
                        DbResultItem item = c.loadItem(found[i], names, null, false, false);
                        item.getProperties().remove("password");
                        answer.add(item);
                    }
                }
                answer.classNextID = after;
                // The readable total is counted only on the first request, when classNextID is 0.
                // Later chunks carry the caller's total forward, because counting checks rights on
                // every instance.
                answer.total = request.classNextID == 0 ? countReadable(c, dbclass.name, request) : request.total;
                return answer;
            }
        });
    }

    /**
     * How many instances of the class matching the request's filter the principal may read.
     */
    private int countReadable(DbConnection c, String className, DbInstancesIterator request) throws DSException
    {
        // Fetches every matching instance in one call and checks READ on each, so the cost grows
        // with the size of the class.
        DSHandle[] all = c.getInstances(className, 0L, Integer.MAX_VALUE, request.filterPropname, request.filterValues);
        int n = 0;
        for (int i = 0; i < all.length; i++) if ((permissions(c, all[i], false) & READ) != 0) n++;
        return n;
    }

    public int countLinks(final DSHandle handle, final String linkType, final boolean destinations)
        throws DSException
    {
        usable();
        return server.withConnection("countLinks", new BackendServerImpl.Work<Integer>() {
            public Integer run(DbConnection c) throws DSException {
                require(c, handle, READ, false);
                // Counts every stored link, whereas getLinks leaves out the ones the principal
                // can't read.
                return Integer.valueOf(c.countLinks(handle, linkType, destinations));
            }
        }).intValue();
    }

    public int getPermissions(final DSHandle handle) throws DSException
    {
        // Neither usable nor any right is checked, so any session may ask what it holds on any
        // object.
        return server.withConnection("getPermissions", new BackendServerImpl.Work<Integer>() {
            public Integer run(DbConnection c) throws DSException {
                return Integer.valueOf(permissions(c, handle, false));
            }
        }).intValue();
    }

    public DSContentElement[] getContent(final DSHandle handle) throws DSException
    {
        usable();
        return server.withConnection("getContent", new BackendServerImpl.Work<DSContentElement[]>() {
            public DSContentElement[] run(DbConnection c) throws DSException {
                require(c, handle, READ, false);
                DbContentElementInfo[] files = c.getContent(handle);
                DSContentElement[] elements = new DSContentElement[files.length];
                for (int i = 0; i < files.length; i++) {
                    // Each element reports the order, original name and size recorded when the
                    // content was stored.
                    elements[i] = new DSContentElementImpl(handle, files[i].getOrder(), files[i].getOriginalName(), files[i].size());
                }
                return elements;
            }
        });
    }

    /**
     * The objects in the trash the principal may manage.
     */
    public DbResultIterator getDeleted(DSSelectSet properties) throws DSException
    {
        final DbSelectSetFH select = new DbSelectSetFH(properties, null, false);
        usable();
        return server.withConnection("getDeleted", new BackendServerImpl.Work<DbResultIterator>() {
            public DbResultIterator run(DbConnection c) throws DSException {
                DbResultItem[] items = c.getDeletedItems(names(select));
                DbResultIterator result = new DbResultIterator();
                for (int i = 0; i < items.length; i++) {
                    // deletedToo is true because these objects are in the trash. Only those the
                    // principal can manage are returned, without their password hash.
                    if ((permissions(c, items[i].getHandle(), true) & MANAGE) == 0) continue;
                    items[i].getProperties().remove("password");
                    result.add(items[i]);
                }
                return result;
            }
        });
    }

    // ---------------------------------------------------------------- principals

    public DSCredential createCredential(DSHandle forPrincipal) throws DSException
    {
        usable();
        // Any kind of administrator may ask for a credential on behalf of another principal.
        if (!membership.isAnyAdmin()) throw new DSException(40, "Only an administrator may ask for a credential");
        return server.createCredential(forPrincipal, 0L);
    }

    /**
     * Checks the old password, then the new one against the site's password policy, and stores
     * it; the user need no longer change it at login.
     */
    public void changePassword(String oldPassword, String newPassword) throws DSException
    {
        // Both passwords arrive encoded and are decoded here, before any connection is taken.
        encodeUtility encoder = new encodeUtility();
        final String oldPlain = encoder.decodeThis(oldPassword);
        final String newPlain = encoder.decodeThis(newPassword);
        // Runs without usable, so a session limited to changing the password can still reach it.
        server.withConnection("changePassword", new BackendServerImpl.Work<Object>() {
            public Object run(DbConnection c) throws DSException {
                Map user = c.loadItem(principal, new String[] { "username", "first_name", "last_name", "password" },
                    null, false, false).getProperties();
                String username = (String)user.get("username");
                // The old password is compared against the stored hash, together with the
                // username.
                if (!AuthenticationUtilities.passwordEquals(oldPlain, (String)user.get("password"), username)) {
                    throw new DSAuthenticationException(30, "Wrong password for " + username);
                }
                // The policy sees the user's name properties and the new plain password before
                // anything is stored.
                new PasswordPolicy().enforceChangePasswordPolicy(server.commonBean, user, newPlain, null);
                Map change = new HashMap();
                // The new password is hashed here directly rather than through prepared, and
                // changePasswordAtLogin is cleared in the same write.
                change.put("password", AuthenticationUtilities.hashPassword(newPlain, username));
                change.put("changePasswordAtLogin", Boolean.FALSE);
                change.put("modified_date", new Date());
                c.setProperties(principal, change);
                return null;
            }
        });
    }

    public DSCredential getCredential() throws DSException
    {
        usable();
        // Issues a credential for this session's own principal.
        return server.createCredential(principal, 0L);
    }

    public void addAccessEntry(int operation, DSHandle who, DSHandle object, String detail)
    {
        // One line per entry: operation, principal, then the object or "-" when there is none,
        // then the detail when given.
        accessLog.info(operation + " " + who + " " + (object == null ? "-" : object.toString())
            + (detail == null ? "" : " " + detail));
    }

    public void close() throws RemoteException
    {
        // Matches the count raised in the constructor for guest sessions.
        if (principal.equals(HandleHelper.guest_handle)) server.activeGuests.decrementAndGet();
        // With force set to true, the session is taken off RMI even while calls on it are still
        // running.
        UnicastRemoteObject.unexportObject(this, true);
    }
}
