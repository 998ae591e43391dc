package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.authentication.AuthenticationUtilities;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbContentElementInfo;
import com.cymelia.docushare.db.DbDeleteReport;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbPropDesc;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.db.jdbc.DbMembershipJDBC;
import com.cymelia.docushare.db.jdbc.HandleHelper;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.DbSelectSetFH;
import com.cymelia.docushare.jobservice.DSReplaceAclJobState;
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
    public static final int WRITE = 1;
    public static final int READ = 2;
    public static final int MANAGE = 4;
    static final int ALL = READ | WRITE | MANAGE;

    /**
     * Search results kept for later pages, by key, until no client holds them.
     */
    private static final Map<Integer, DbResultIterator> searchResults = new HashMap<Integer, DbResultIterator>();

    private final BackendServerImpl server;
    private final DbMembershipJDBC membership;
    private final DSHandle principal;
    private final String applicationName;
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
        if (principal.equals(HandleHelper.guest_handle)) server.activeGuests.incrementAndGet();
    }

    public static void removeSearchResult(int key)
    {
        synchronized (searchResults) {
            searchResults.remove(Integer.valueOf(key));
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
        if (changePasswordOnly) throw new DSException(5, "This session may only change the password");
    }

    /**
     * The rights the principal holds on the object.
     */
    private int permissions(DbConnection c, DSHandle h, boolean deletedToo) throws DSException
    {
        Object owner = c.loadItem(h, new String[] { "owner" }, null, false, deletedToo).getProperties().get("owner");
        if (membership.isAdmin() || principal.equals(owner)) return ALL;
        return c.getPermissions(h, membership.getMembership());
    }

    private void require(DbConnection c, DSHandle h, int right, boolean deletedToo) throws DSException
    {
        if ((permissions(c, h, deletedToo) & right) != right) {
            throw new DSException(5, principal + " may not do this with " + h);
        }
    }

    private boolean accountAdmin()
    {
        return membership.isAdmin() || membership.isAccountAdmin() || membership.isDomainAccountAdmin();
    }

    // ---------------------------------------------------------------- objects

    public DbResultItem[] getObjects(final DSHandle[] handles, final DbSelectSetFH select) throws DSException
    {
        if (changePasswordOnly && !(handles.length == 1 && handles[0].equals(principal))) usable();
        return server.withConnection("getObjects", new BackendServerImpl.Work<DbResultItem[]>() {
            public DbResultItem[] run(DbConnection c) throws DSException {
                DbResultItem[] items = new DbResultItem[handles.length];
                String[] names = names(select);
                String[] links = select.getLinksSelectSet() == null ? null : select.getLinksSelectSet().getNames();
                for (int i = 0; i < handles.length; i++) {
                    require(c, handles[i], READ, false);
                    items[i] = c.loadItem(handles[i], names, links, select.getACL(), false);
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
        for (int i = 0; i < names.length; i++) names[i] = names[i].substring(names[i].lastIndexOf('.') + 1);
        return names;
    }

    public DSHandle createObject(final String className, final Map properties, final DSHandle owner,
                                 final DSAclEntry[] acl)
        throws DSException
    {
        usable();
        final DbClass dbclass = server.getDbClass(className);
        if (dbclass == null || dbclass.classID < 0) throw new DSException(1105, "No class to create: " + className);
        if ((server.isTypeOf(className, "User") || server.isTypeOf(className, "Group")) && !accountAdmin()) {
            throw new DSException(5, "Only an account administrator may create a " + className);
        }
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
                    DSHandle theOwner = owner == null ? principal : owner;
                    Date now = new Date();
                    props.put("owner", theOwner);
                    props.put("create_date", now);
                    props.put("modified_date", now);
                    DSHandle made = c.createObject(dbclass.name, props, null);
                    c.setAcl(made, acl != null ? acl : new DSAclEntry[] {
                        new DSAclEntry(theOwner, ALL), new DSAclEntry(HandleHelper.all_users_handle, READ) });
                    return made;
                }
            });
            if ("Ingester".equals(applicationName)) server.ingested.incrementAndGet();
            return h;
        } catch (DSException e) {
            fail();
            throw e;
        }
    }

    private void fail()
    {
        if ("Ingester".equals(applicationName)) server.ingestFailed.incrementAndGet();
    }

    /**
     * The properties to store: only the class's own, a password stored hashed.
     */
    private Map prepared(DbClass dbclass, Map properties) throws DSException
    {
        Map props = new HashMap();
        Set<String> known = new LinkedHashSet<String>();
        for (int i = 0; i < dbclass.propDescs.length; i++) known.add(dbclass.propDescs[i].getName());
        for (Object o : properties.entrySet()) {
            Map.Entry e = (Map.Entry)o;
            String name = (String)e.getKey();
            if (name.equals("password") && server.isTypeOf(dbclass.name, "User")) {
                props.put(name, e.getValue() == null ? null : AuthenticationUtilities.hashPassword(
                    (String)e.getValue(), (String)properties.get("username")));
            } else if (known.contains(name)) {
                props.put(name, e.getValue());
            } else {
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
                require(c, handle, properties.containsKey("owner") ? MANAGE : WRITE, false);
                DbClass dbclass = server.getDbClass(handle.getClassName());
                Map props = new HashMap(properties);
                if (props.containsKey("password") && !props.containsKey("username")) {
                    props.put("username", c.loadItem(handle, new String[] { "username" }, null, false, false)
                        .getProperties().get("username"));
                    props = prepared(dbclass, props);
                    props.remove("username");
                } else {
                    props = prepared(dbclass, props);
                }
                for (int i = 0; i < dbclass.propDescs.length; i++) {
                    DbPropDesc d = dbclass.propDescs[i];
                    if (d.isRequired() && props.containsKey(d.getName())) {
                        Object v = props.get(d.getName());
                        if (v == null || v.toString().trim().length() == 0) {
                            throw new DSException(4, "The property " + d.getName() + " is required");
                        }
                    }
                }
                props.put("modified_date", new Date());
                c.setProperties(handle, props);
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
     * Adding to a group's members takes an account administrator; any other link takes the
     * right to write to its source.
     */
    private void requireLink(DbConnection c, DSHandle source, String linkType) throws DSException
    {
        if (linkType.equals("member")) {
            if (!accountAdmin()) throw new DSException(5, "Only an account administrator may change a group");
        } else {
            require(c, source, WRITE, false);
        }
    }

    public void addLink(final DSHandle source, final String linkType, final DSHandle destination)
        throws DSException
    {
        usable();
        server.withConnection("addLink", new BackendServerImpl.Work<Object>() {
            public Object run(DbConnection c) throws DSException {
                requireLink(c, source, linkType);
                if (!c.exists(destination)) throw new DSException(3, "No such object: " + destination);
                boolean known = false;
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
                c.setAcl(handle, acl);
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
                while (!todo.isEmpty() && state.keepGoing) {
                    DSHandle h = todo.remove(0);
                    if (done.contains(h)) continue;
                    require(c, h, MANAGE, false);
                    c.setAcl(h, entries);
                    done.add(h);
                    state.affectedObjects = done.toArray(new DSHandle[done.size()]);
                    if (!cascade) break;
                    for (DbLinkDesc d : server.linkDescList()) {
                        if (d.containment && server.isTypeOf(h.getClassName(), d.sourceClassName)) {
                            DSHandle[] children = c.getLinks(h, d.linkType, true);
                            for (int i = 0; i < children.length; i++) todo.add(children[i]);
                        }
                    }
                }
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
                File dir = new File(server.contentDir, String.valueOf(HandleHelper.idFromHandle(handle)));
                DbContentElementInfo[] files = new DbContentElementInfo[fileNames.length];
                try {
                    dir.mkdirs();
                    for (int i = 0; i < fileNames.length; i++) {
                        File f = new File(dir, i + "-" + new File(fileNames[i]).getName());
                        Files.write(f.toPath(), data[i]);
                        files[i] = new DbContentElementInfo(i, fileNames[i], f.getPath(), null,
                            data[i].length, 0, false);
                    }
                } catch (IOException e) {
                    throw new DSException(9, "Can't store the files of " + handle, e);
                }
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
                    if (files[i].getOrder() != order) continue;
                    try (RandomAccessFile f = new RandomAccessFile(files[i].getContentRepoHandle(), "r")) {
                        long left = Math.max(0L, f.length() - offset);
                        byte[] b = new byte[(int)Math.min(left, length)];
                        f.seek(offset);
                        f.readFully(b);
                        return b;
                    } catch (IOException e) {
                        throw new DSException(9, "Can't read the files of " + handle, e);
                    }
                }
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
                for (int i = 0; i < handles.length; i++) {
                    if (handles[i].equals(HandleHelper.admin_handle) || handles[i].equals(HandleHelper.guest_handle)
                        || (permissions(c, handles[i], false) & MANAGE) == 0) {
                        notDeleted.add(new DbResultItem(handles[i], new HashMap()));
                        continue;
                    }
                    c.setDeleted(handles[i], true, principal);
                    count++;
                }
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
        return server.withConnection("search", new BackendServerImpl.Work<DbResultIterator>() {
            public DbResultIterator run(DbConnection c) throws DSException {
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
                for (DbLinkDesc d : server.linkDescList()) if (d.containment) containment.add(d.linkType);
                DSHandle[] found = c.search(query, classes, containment.toArray(new String[containment.size()]));
                DbSelectSetFH select = new DbSelectSetFH(query.getSelectSet(), null, false);
                String[] names = names(select);
                DbResultIterator result = new DbResultIterator();
                int skipped = 0;
                for (int i = 0; i < found.length && result.size() < count; i++) {
                    if ((permissions(c, found[i], false) & READ) == 0) continue;
                    if (skipped++ < offset) continue;
                    DbResultItem item = c.loadItem(found[i], names, null, false, false);
                    item.getProperties().remove("password");
                    result.add(item);
                }
                return result;
            }
        });
    }

    // ---------------------------------------------------------------- principals

    public DSCredential createCredential(DSHandle forPrincipal) throws DSException
    {
        usable();
        if (!membership.isAnyAdmin()) throw new DSException(40, "Only an administrator may ask for a credential");
        return server.createCredential(forPrincipal, 0L);
    }

    /**
     * Checks the old password, then the new one against the site's password policy, and stores
     * it; the user need no longer change it at login.
     */
    public void changePassword(String oldPassword, String newPassword) throws DSException
    {
        encodeUtility encoder = new encodeUtility();
        final String oldPlain = encoder.decodeThis(oldPassword);
        final String newPlain = encoder.decodeThis(newPassword);
        server.withConnection("changePassword", new BackendServerImpl.Work<Object>() {
            public Object run(DbConnection c) throws DSException {
                Map user = c.loadItem(principal, new String[] { "username", "first_name", "last_name", "password" },
                    null, false, false).getProperties();
                String username = (String)user.get("username");
                if (!AuthenticationUtilities.passwordEquals(oldPlain, (String)user.get("password"), username)) {
                    throw new DSAuthenticationException(30, "Wrong password for " + username);
                }
                new PasswordPolicy().enforceChangePasswordPolicy(server.commonBean, user, newPlain, null);
                Map change = new HashMap();
                change.put("password", AuthenticationUtilities.hashPassword(newPlain, username));
                change.put("changePasswordAtLogin", Boolean.FALSE);
                change.put("modified_date", new Date());
                c.setProperties(principal, change);
                return null;
            }
        });
    }

    public void close() throws RemoteException
    {
        if (principal.equals(HandleHelper.guest_handle)) server.activeGuests.decrementAndGet();
        UnicastRemoteObject.unexportObject(this, true);
    }
}
