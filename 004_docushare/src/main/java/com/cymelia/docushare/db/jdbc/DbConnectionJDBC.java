/*
 * Runs the server's storage operations over one JDBC connection. Objects are rows of ds_object
 * keyed by the numeric id that HandleHelper makes from a handle. Properties are typed text rows in
 * ds_property, links live in ds_link, access entries in ds_acl, files in ds_content and background
 * jobs in ds_job. Values go in through typeOf and encode and come back through decode in
 * readProperties, so a one-letter tag carries the Java type across the round trip. Each method
 * closes its own statements and turns an SQLException into DatabaseException 1500 through fail.
 * DatabaseJDBC owns the connection and calls resetTransaction and close.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbContentElementInfo;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbPropDesc;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSLinkScope;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.query.DSSpaceScope;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One pooled JDBC connection and the server's SQL on the tables of schema.sql.
 */
public class DbConnectionJDBC implements DbConnection
{
    /**
     * No method here begins or commits a transaction. resetTransaction only undoes one that a
     * caller left open.
     */
    private final Connection connection;
    private final DSLogger logger;
    /**
     * These are the pool's settings. In this class they are used only to build the Prepster in
     * getPermissions.
     */
    private final JDBCPropertyBean b;
    /**
     * Stamped into the handles that createObject makes when none is given.
     */
    private final DSServerID serverID;

    public DbConnectionJDBC(Connection connection, DSLogger logger, JDBCPropertyBean b,
                            DSServerID serverID)
    {
        this.connection = connection;
        this.logger = logger;
        this.b = b;
        this.serverID = serverID;
    }

    public Connection getConnection()
    {
        return connection;
    }

    void close()
    {
        try {
            // A failure to close is logged, not thrown, so DatabaseJDBC.shutdown can go on closing
            // the remaining connections.
            connection.close();
        } catch (SQLException e) {
            logger.warn("Closing a database connection: " + e.getMessage());
        }
    }

    /**
     * Rolls back a transaction left open and returns to auto-commit.
     */
    void resetTransaction()
    {
        try {
            // In auto-commit mode nothing can be pending. Otherwise the rollback discards work a
            // borrower left unfinished, and auto-commit is switched back on so the next borrower
            // starts from the default.
            if (!connection.getAutoCommit()) {
                connection.rollback();
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            logger.warn("Resetting a database connection: " + e.getMessage());
        }
    }

    private DatabaseException fail(String what, SQLException e)
    {
        // fail returns the exception instead of throwing it, so callers write "throw fail(...)".
        // Every SQL failure ends up as code 1500, with the driver's message logged at error level.
        logger.error(what + ": " + e.getMessage());
        return new DatabaseException(1500, what, e);
    }

    // ---------------------------------------------------------------- property values

    /**
     * The type tag a value is stored under.
     */
    static char typeOf(Object value)
    {
        // Upper-case F and D keep Float and Double apart from lower-case d, which is Date. Any
        // type not tested here, String included, is stored as 's' through toString and comes back
        // as a String.
        if (value instanceof Integer) return 'i';
        if (value instanceof Long) return 'l';
        if (value instanceof Float) return 'F';
        if (value instanceof Double) return 'D';
        if (value instanceof Boolean) return 'b';
        if (value instanceof Date) return 'd';
        if (value instanceof DSHandle) return 'h';
        return 's';
    }

    static String encode(Object value)
    {
        // A Date is stored as its milliseconds since the epoch, so one second after the epoch
        // becomes "1000", which case 'd' parses back. Every other value is stored as its toString
        // text.
        if (value instanceof Date) return String.valueOf(((Date)value).getTime());
        return value.toString();
    }

    static Object decode(char type, String value)
    {
        // An unknown tag, 's' included, returns the stored text unchanged.
        switch (type) {
        case 'i': return Integer.valueOf(value);
        case 'l': return Long.valueOf(value);
        case 'F': return Float.valueOf(value);
        case 'D': return Double.valueOf(value);
        case 'b': return Boolean.valueOf(value);
        case 'd': return new Date(Long.parseLong(value));
        // A handle is rebuilt by the DSHandle string constructor from the text that encode wrote
        // with toString.
        case 'h': return new DSHandle(value);
        default: return value;
        }
    }

    public DbResultItem loadProperties(DSHandle handle, DSSelectSet select, DbMembership membership)
        throws DSException
    {
        // The object is checked first so that a missing object gives code 3 instead of an empty
        // map. The trash flag is not consulted here.
        long id = HandleHelper.idFromHandle(handle);
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT 1 FROM ds_object WHERE handle_id = ?")) {
            ps.setLong(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) throw new DatabaseException(3, "No such object: " + handle);
            }
        } catch (SQLException e) {
            throw fail("Checking " + handle, e);
        }
        Map properties = new HashMap();
        String[] names = select.getNames();
        // An empty select set skips the property query, and the item comes back with no
        // properties.
        if (names.length > 0) {
            StringBuilder sql = new StringBuilder(
                "SELECT name, seq, multi, type, value FROM ds_property WHERE handle_id = ? AND name IN (");
            // One placeholder is added per name, so names {a, b} give "IN (?,?)". Parameter 1 is
            // the id, so the names start at parameter 2.
            for (int i = 0; i < names.length; i++) sql.append(i == 0 ? "?" : ",?");
            sql.append(") ORDER BY name, seq");
            try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
                ps.setLong(1, id);
                // Rows are stored under bare names, so "Object.title" is cut down to "title"
                // before it is bound.
                for (int i = 0; i < names.length; i++) ps.setString(i + 2, propName(names[i]));
                try (ResultSet rs = ps.executeQuery()) {
                    readProperties(rs, properties);
                }
            } catch (SQLException e) {
                throw fail("Loading properties of " + handle, e);
            }
        }
        return new DbResultItem(handle, properties);
    }

    /**
     * Fills the map from rows of (name, seq, multi, type, value) ordered by name and seq; a
     * multi-valued property becomes an array of its values' type (a String[] for strings).
     */
    static void readProperties(ResultSet rs, Map properties) throws SQLException
    {
        // Values of multi-valued rows are gathered per name here in seq order, which the callers'
        // ORDER BY name, seq guarantees. Single-valued rows go straight into the map.
        Map<String, List> multi = new HashMap<String, List>();
        while (rs.next()) {
            String name = rs.getString(1);
            Object value = decode(rs.getString(4).charAt(0), rs.getString(5));
            // The multi flag comes from the row as setProperties wrote it, not from any property
            // descriptor.
            if (rs.getBoolean(3)) {
                List values = multi.get(name);
                if (values == null) multi.put(name, values = new ArrayList());
                values.add(value);
            } else {
                properties.put(name, value);
            }
        }
        for (Map.Entry<String, List> e : multi.entrySet()) {
            // The array's element type is the class of the first value, so three 'i' rows 1, 2, 3
            // become Integer[] {1, 2, 3}. A list here always has at least one value, because it is
            // created when its first value arrives.
            properties.put(e.getKey(), e.getValue().toArray(
                (Object[])java.lang.reflect.Array.newInstance(e.getValue().get(0).getClass(), 0)));
        }
    }

    // ---------------------------------------------------------------- schema and objects

    /**
     * Creates the tables of schema.sql that are missing.
     */
    public void createSchema() throws DSException
    {
        String sql;
        // schema.sql is loaded as a class resource from the package of this class and decoded as
        // UTF-8.
        try (java.io.InputStream in = DbConnectionJDBC.class.getResourceAsStream("schema.sql")) {
            sql = new String(in.readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            throw new DatabaseException(1500, "Reading schema.sql", e);
        }
        StringBuilder statements = new StringBuilder();
        for (String line : sql.split("\n")) {
            // Whole lines that start with -- are dropped before splitting. This keeps a ';' inside
            // such a comment from cutting a statement in two.
            if (!line.trim().startsWith("--")) statements.append(line).append('\n');
        }
        try (java.sql.Statement st = connection.createStatement()) {
            // The script is cut at every ';', so it must use ';' only to end statements. Blank
            // pieces, such as the text after the last ';', are skipped.
            for (String statement : statements.toString().split(";")) {
                if (statement.trim().length() > 0) st.execute(statement);
            }
        } catch (SQLException e) {
            throw fail("Creating the schema", e);
        }
    }

    public boolean isEmpty() throws DSException
    {
        // LIMIT 1 stops at the first row. Objects in the trash count as present here.
        try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM ds_object LIMIT 1");
             ResultSet rs = ps.executeQuery()) {
            return !rs.next();
        } catch (SQLException e) {
            throw fail("Checking for objects", e);
        }
    }

    /**
     * Makes an object of the class with the properties; a null handle takes the class's next
     * index.
     */
    public DSHandle createObject(String className, Map properties, DSHandle handle) throws DSException
    {
        // The class id is the key of this class's index counter in ds_class_index.
        int classID = ClassIDMapper.fromClassName(className);
        try {
            if (handle == null) {
                // The first object of a class inserts a counter of 2 and gets index 1. After that,
                // the update raises the counter and RETURNING yields the new value minus one. For
                // example, a stored 5 becomes 6 and index 5 is handed out. Reading and raising
                // happen in one statement.
                try (PreparedStatement ps = connection.prepareStatement(
                        "INSERT INTO ds_class_index (class_id, next_index) VALUES (?, 2)"
                        + " ON CONFLICT (class_id) DO UPDATE SET next_index = ds_class_index.next_index + 1"
                        + " RETURNING next_index - 1")) {
                    ps.setInt(1, classID);
                    try (ResultSet rs = ps.executeQuery()) {
                        // The upsert returns one row whether it inserted or updated, so next() is
                        // not checked.
                        rs.next();
                        handle = new DSHandle(className, rs.getLong(1), serverID);
                    }
                }
            } else {
                // For a given handle, the counter is raised to index + 1 unless it is already
                // higher. A stored 5 with index 9 becomes 10, while index 3 leaves it at 5. Later
                // automatic indexes therefore never hand out the given one again.
                try (PreparedStatement ps = connection.prepareStatement(
                        "INSERT INTO ds_class_index (class_id, next_index) VALUES (?, ?)"
                        + " ON CONFLICT (class_id) DO UPDATE SET next_index ="
                        + " GREATEST(ds_class_index.next_index, EXCLUDED.next_index)")) {
                    ps.setInt(1, classID);
                    ps.setLong(2, handle.getIndex() + 1);
                    ps.executeUpdate();
                }
            }
            // Only the id and class name are set, so the deleted flag and deletion details take
            // the table's defaults.
            try (PreparedStatement ps = connection.prepareStatement(
                    "INSERT INTO ds_object (handle_id, class_name) VALUES (?, ?)")) {
                ps.setLong(1, HandleHelper.idFromHandle(handle));
                ps.setString(2, className);
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw fail("Creating a " + className, e);
        }
        // Properties are written after the object row has been inserted. If setProperties fails
        // and the caller has no transaction open, the object row remains.
        setProperties(handle, properties);
        return handle;
    }

    /**
     * Reads an object: the named properties (all when names is null), the destinations of the
     * link types, its access entries when acl is true, and the descriptors of the properties it
     * holds beyond its class's. An object that doesn't exist, or that is in the trash unless
     * deletedToo, gives DSException 3.
     */
    public DbResultItem loadItem(DSHandle handle, String[] names, String[] linkTypes, boolean acl,
                                 boolean deletedToo)
        throws DSException
    {
        long id = HandleHelper.idFromHandle(handle);
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT deleted FROM ds_object WHERE handle_id = ?")) {
            ps.setLong(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                // A trashed object is reported as missing unless deletedToo is set, and
                // getDeletedItems relies on that option.
                if (!rs.next() || (rs.getBoolean(1) && !deletedToo)) {
                    throw new DatabaseException(3, "No such object: " + handle);
                }
            }
        } catch (SQLException e) {
            throw fail("Checking " + handle, e);
        }
        Map properties = new HashMap();
        // A null names array loads every property. An empty array loads none and skips the query.
        if (names == null || names.length > 0) {
            StringBuilder sql = new StringBuilder(
                "SELECT name, seq, multi, type, value FROM ds_property WHERE handle_id = ?");
            if (names != null) {
                sql.append(" AND name IN (");
                for (int i = 0; i < names.length; i++) sql.append(i == 0 ? "?" : ",?");
                sql.append(")");
            }
            sql.append(" ORDER BY name, seq");
            try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
                ps.setLong(1, id);
                if (names != null) for (int i = 0; i < names.length; i++) ps.setString(i + 2, propName(names[i]));
                try (ResultSet rs = ps.executeQuery()) {
                    readProperties(rs, properties);
                }
            } catch (SQLException e) {
                throw fail("Loading properties of " + handle, e);
            }
        }
        DbResultItem item = new DbResultItem(handle, properties);
        if (linkTypes != null) {
            for (int i = 0; i < linkTypes.length; i++) {
                // Each link type maps to its destinations from getLinks, which leaves out
                // destinations that are in the trash.
                item.getDestsLinkedFrom().put(linkTypes[i], getLinks(handle, linkTypes[i], true));
            }
        }
        if (acl) item.setAclEntries(getAcl(handle));
        // Instance property descriptors are loaded on every call, whatever the other arguments
        // are.
        item.setInstancePropDescs(getInstancePropDescs(handle));
        return item;
    }

    /**
     * Sets the properties given; a null value removes one, an array becomes a multi-valued
     * property.
     */
    public void setProperties(DSHandle handle, Map properties) throws DSException
    {
        long id = HandleHelper.idFromHandle(handle);
        try (PreparedStatement del = connection.prepareStatement(
                "DELETE FROM ds_property WHERE handle_id = ? AND name = ?");
             PreparedStatement ins = connection.prepareStatement(
                "INSERT INTO ds_property (handle_id, name, seq, multi, type, value) VALUES (?, ?, ?, ?, ?, ?)")) {
            for (Object o : properties.entrySet()) {
                Map.Entry e = (Map.Entry)o;
                String name = (String)e.getKey();
                // Each named property is replaced whole: all of its rows are deleted first, so a
                // shorter array leaves no stale rows at higher seq values.
                del.setLong(1, id);
                del.setString(2, name);
                del.executeUpdate();
                Object value = e.getValue();
                // A null value ends after the delete, which is how a property gets removed.
                if (value == null) continue;
                // Any Object[] is written as multi-valued, even with one element. Reading it back
                // then gives an array again, not a scalar.
                boolean multi = value instanceof Object[];
                Object[] values = multi ? (Object[])value : new Object[] { value };
                for (int i = 0; i < values.length; i++) {
                    // A null element is skipped, but seq keeps its position i. For example, {"a",
                    // null, "c"} is stored at seq 0 and 2 and reads back as {"a", "c"}.
                    if (values[i] == null) continue;
                    ins.setLong(1, id);
                    ins.setString(2, name);
                    ins.setInt(3, i);
                    ins.setBoolean(4, multi);
                    // The type tag is stored on each value row, and readProperties uses it to
                    // rebuild that value's Java type.
                    ins.setString(5, String.valueOf(typeOf(values[i])));
                    ins.setString(6, encode(values[i]));
                    ins.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw fail("Saving properties of " + handle, e);
        }
    }

    public DbPropDesc[] getInstancePropDescs(DSHandle handle) throws DSException
    {
        List<DbPropDesc> descs = new ArrayList<DbPropDesc>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT name, type, multi FROM ds_instance_prop WHERE handle_id = ? ORDER BY name")) {
            ps.setLong(1, HandleHelper.idFromHandle(handle));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // The class name comes from the handle itself, not from the object row.
                    descs.add(new DbPropDesc(rs.getString(1), handle.getClassName(), rs.getInt(2), rs.getBoolean(3)));
                }
            }
        } catch (SQLException e) {
            throw fail("Loading the instance properties of " + handle, e);
        }
        return descs.toArray(new DbPropDesc[descs.size()]);
    }

    public void addInstancePropDescs(DSHandle handle, DSPropDesc[] propDescs) throws DSException
    {
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO ds_instance_prop (handle_id, name, type, multi) VALUES (?, ?, ?, ?)"
                + " ON CONFLICT (handle_id, name) DO UPDATE SET type = EXCLUDED.type, multi = EXCLUDED.multi")) {
            for (int i = 0; i < propDescs.length; i++) {
                ps.setLong(1, HandleHelper.idFromHandle(handle));
                ps.setString(2, propDescs[i].getName());
                ps.setInt(3, propDescs[i].getType());
                ps.setBoolean(4, propDescs[i].isMultiValued());
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw fail("Saving the instance properties of " + handle, e);
        }
    }

    // ---------------------------------------------------------------- links and access

    public DSHandle[] getLinks(DSHandle handle, String linkType, boolean destinations) throws DSException
    {
        // The join to ds_object leaves out links whose other end is trashed or has no object row.
        // The handle passed in is not checked. Ordering by id gives a stable result.
        String sql = destinations
            ? "SELECT l.dest_id FROM ds_link l JOIN ds_object o ON o.handle_id = l.dest_id"
              + " WHERE l.source_id = ? AND l.link_type = ? AND o.deleted = FALSE ORDER BY l.dest_id"
            : "SELECT l.source_id FROM ds_link l JOIN ds_object o ON o.handle_id = l.source_id"
              + " WHERE l.dest_id = ? AND l.link_type = ? AND o.deleted = FALSE ORDER BY l.source_id";
        List<DSHandle> found = new ArrayList<DSHandle>();
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setLong(1, HandleHelper.idFromHandle(handle));
            ps.setString(2, linkType);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) found.add(HandleHelper.handleFromID(rs.getLong(1)));
            }
        } catch (SQLException e) {
            throw fail("Reading " + linkType + " links of " + handle, e);
        }
        return found.toArray(new DSHandle[found.size()]);
    }

    public void addLink(DSHandle source, String linkType, DSHandle destination) throws DSException
    {
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO ds_link (source_id, link_type, dest_id) VALUES (?, ?, ?) ON CONFLICT DO NOTHING")) {
            ps.setLong(1, HandleHelper.idFromHandle(source));
            ps.setString(2, linkType);
            ps.setLong(3, HandleHelper.idFromHandle(destination));
            ps.executeUpdate();
        } catch (SQLException e) {
            throw fail("Linking " + source + " to " + destination, e);
        }
    }

    public void removeLink(DSHandle source, String linkType, DSHandle destination) throws DSException
    {
        // Removing a link that does not exist deletes nothing and raises no error.
        try (PreparedStatement ps = connection.prepareStatement(
                "DELETE FROM ds_link WHERE source_id = ? AND link_type = ? AND dest_id = ?")) {
            ps.setLong(1, HandleHelper.idFromHandle(source));
            ps.setString(2, linkType);
            ps.setLong(3, HandleHelper.idFromHandle(destination));
            ps.executeUpdate();
        } catch (SQLException e) {
            throw fail("Unlinking " + source + " from " + destination, e);
        }
    }

    public DSAclEntry[] getAcl(DSHandle handle) throws DSException
    {
        List<DSAclEntry> acl = new ArrayList<DSAclEntry>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT principal_id, permissions FROM ds_acl WHERE handle_id = ? ORDER BY principal_id")) {
            ps.setLong(1, HandleHelper.idFromHandle(handle));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) acl.add(new DSAclEntry(HandleHelper.handleFromID(rs.getLong(1)), rs.getInt(2)));
            }
        } catch (SQLException e) {
            throw fail("Reading the access entries of " + handle, e);
        }
        return acl.toArray(new DSAclEntry[acl.size()]);
    }

    public void setAcl(DSHandle handle, DSAclEntry[] acl) throws DSException
    {
        long id = HandleHelper.idFromHandle(handle);
        try (PreparedStatement del = connection.prepareStatement("DELETE FROM ds_acl WHERE handle_id = ?");
             PreparedStatement ins = connection.prepareStatement(
                "INSERT INTO ds_acl (handle_id, principal_id, permissions) VALUES (?, ?, ?)"
                + " ON CONFLICT (handle_id, principal_id) DO UPDATE SET permissions = EXCLUDED.permissions")) {
            // The existing entries are all deleted first, so the array becomes the whole access
            // list. If it names one principal twice, the upsert keeps the later permissions. For
            // example, 4 and then 6 leave 6.
            del.setLong(1, id);
            del.executeUpdate();
            for (int i = 0; i < acl.length; i++) {
                ins.setLong(1, id);
                ins.setLong(2, HandleHelper.idFromHandle(acl[i].principal));
                ins.setInt(3, acl[i].permissions);
                ins.executeUpdate();
            }
        } catch (SQLException e) {
            throw fail("Saving the access entries of " + handle, e);
        }
    }

    /**
     * The permissions the entries give to any of the principals, as one bit mask.
     */
    public int getPermissions(DSHandle handle, DSHandle[] principals) throws DSException
    {
        Prepster p = new Prepster(b);
        StringBuilder sql = new StringBuilder("SELECT COALESCE(BIT_OR(permissions), 0) FROM ds_acl WHERE ");
        // appendHandleIDList writes the principal placeholders and returns how many it wrote,
        // which is why the handle id is bound at n + 1 after applyHandles has filled them.
        int n = p.appendHandleIDList(sql, principals, "principal_id");
        sql.append(" AND handle_id = ?");
        try (PreparedStatement ps = p.prepareStatement(sql.toString(), connection)) {
            p.applyHandles(ps);
            ps.setLong(n + 1, HandleHelper.idFromHandle(handle));
            try (ResultSet rs = ps.executeQuery()) {
                // BIT_OR merges the masks of all matching entries, so entries of 1 and 4 give 5.
                // COALESCE turns "no entry" into 0, so there is always exactly one row.
                rs.next();
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            throw fail("Reading the permissions on " + handle, e);
        }
    }

    // ---------------------------------------------------------------- principals

    /**
     * The user of the domain with the user name, ignoring case, or null.
     */
    public DSHandle findUser(String domain, String username) throws DSException
    {
        // Both the user name and the domain are compared in lower case, and users in the trash are
        // skipped. If several users match, the first row the database returns is used.
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT o.handle_id FROM ds_object o"
                + " JOIN ds_property u ON u.handle_id = o.handle_id AND u.name = 'username'"
                + " JOIN ds_property d ON d.handle_id = o.handle_id AND d.name = 'domain'"
                + " WHERE o.class_name = 'User' AND o.deleted = FALSE"
                + " AND LOWER(u.value) = LOWER(?) AND LOWER(d.value) = LOWER(?)")) {
            ps.setString(1, username);
            ps.setString(2, domain);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? HandleHelper.handleFromID(rs.getLong(1)) : null;
            }
        } catch (SQLException e) {
            throw fail("Finding user " + username, e);
        }
    }

    /**
     * The groups the principal is a member of, directly or through other groups.
     */
    public DSHandle[] getGroups(DSHandle principal) throws DSException
    {
        List<DSHandle> groups = new ArrayList<DSHandle>();
        // The recursion starts with the groups whose membership links point at the principal, then
        // adds the groups that point at those. UNION drops repeats, so a cycle of groups still
        // ends. For example, a user in A, with A in B, gives A and B.
        try (PreparedStatement ps = connection.prepareStatement(
                "WITH RECURSIVE g(id) AS ("
                + " SELECT source_id FROM ds_link WHERE dest_id = ? AND link_type = 'membership'"
                + " UNION SELECT l.source_id FROM ds_link l JOIN g ON l.dest_id = g.id WHERE l.link_type = 'membership')"
                + " SELECT g.id FROM g JOIN ds_object o ON o.handle_id = g.id WHERE o.deleted = FALSE ORDER BY g.id")) {
            ps.setLong(1, HandleHelper.idFromHandle(principal));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) groups.add(HandleHelper.handleFromID(rs.getLong(1)));
            }
        } catch (SQLException e) {
            throw fail("Reading the groups of " + principal, e);
        }
        return groups.toArray(new DSHandle[groups.size()]);
    }

    // ---------------------------------------------------------------- content and the trash

    /**
     * Replaces the object's files: each info gives the order, the file's name, its path in the
     * content folder (as the repository handle) and its size.
     */
    public void setContent(DSHandle handle, DbContentElementInfo[] files) throws DSException
    {
        long id = HandleHelper.idFromHandle(handle);
        try (PreparedStatement del = connection.prepareStatement("DELETE FROM ds_content WHERE handle_id = ?");
             PreparedStatement ins = connection.prepareStatement(
                "INSERT INTO ds_content (handle_id, ord, file_name, path, size) VALUES (?, ?, ?, ?, ?)")) {
            // The object's file rows are all deleted before the new ones are inserted, so an empty
            // array clears its files.
            del.setLong(1, id);
            del.executeUpdate();
            for (int i = 0; i < files.length; i++) {
                ins.setLong(1, id);
                ins.setInt(2, files[i].getOrder());
                ins.setString(3, files[i].getOriginalName());
                ins.setString(4, files[i].getContentRepoHandle());
                ins.setLong(5, files[i].size());
                ins.executeUpdate();
            }
        } catch (SQLException e) {
            throw fail("Saving the files of " + handle, e);
        }
    }

    public DbContentElementInfo[] getContent(DSHandle handle) throws DSException
    {
        List<DbContentElementInfo> files = new ArrayList<DbContentElementInfo>();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT ord, file_name, path, size FROM ds_content WHERE handle_id = ? ORDER BY ord")) {
            ps.setLong(1, HandleHelper.idFromHandle(handle));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Columns this table does not keep are passed to the constructor as null, 0
                    // and false.
                    files.add(new DbContentElementInfo(rs.getInt(1), rs.getString(2), rs.getString(3),
                        null, rs.getLong(4), 0, false));
                }
            }
        } catch (SQLException e) {
            throw fail("Reading the files of " + handle, e);
        }
        return files.toArray(new DbContentElementInfo[files.size()]);
    }

    /**
     * Moves the object into the trash, noting who did it and when, or takes it out again.
     */
    public void setDeleted(DSHandle handle, boolean deleted, DSHandle by) throws DSException
    {
        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE ds_object SET deleted = ?, deleted_by = ?, deleted_date = ? WHERE handle_id = ?")) {
            ps.setBoolean(1, deleted);
            // Deleting records who did it and the current time, so by must be given. Restoring
            // clears both. An id matching no row gives code 3.
            if (deleted) {
                ps.setLong(2, HandleHelper.idFromHandle(by));
                ps.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
            } else {
                ps.setNull(2, java.sql.Types.BIGINT);
                ps.setNull(3, java.sql.Types.TIMESTAMP);
            }
            ps.setLong(4, HandleHelper.idFromHandle(handle));
            if (ps.executeUpdate() == 0) throw new DatabaseException(3, "No such object: " + handle);
        } catch (SQLException e) {
            throw fail("Moving " + handle + (deleted ? " to" : " out of") + " the trash", e);
        }
    }

    /**
     * Removes the object and everything kept with it; returns the paths of its files.
     */
    public String[] expunge(DSHandle handle) throws DSException
    {
        // The files are read before any row is removed, so their paths can still be returned. The
        // files themselves are not touched here.
        DbContentElementInfo[] files = getContent(handle);
        try (PreparedStatement links = connection.prepareStatement(
                "DELETE FROM ds_link WHERE source_id = ? OR dest_id = ?");
             PreparedStatement acl = connection.prepareStatement("DELETE FROM ds_acl WHERE principal_id = ?");
             PreparedStatement obj = connection.prepareStatement("DELETE FROM ds_object WHERE handle_id = ?")) {
            long id = HandleHelper.idFromHandle(handle);
            links.setLong(1, id);
            links.setLong(2, id);
            // Links are removed in both directions, whether the object is the source or the
            // destination.
            links.executeUpdate();
            // This removes the access entries in which the expunged object is the principal, as
            // happens for a user or group.
            acl.setLong(1, id);
            acl.executeUpdate();
            obj.setLong(1, id);
            // If no object row matched, code 3 is raised after the link and access deletions have
            // already run. No transaction is begun here to undo them.
            if (obj.executeUpdate() == 0) throw new DatabaseException(3, "No such object: " + handle);
        } catch (SQLException e) {
            throw fail("Expunging " + handle, e);
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getContentRepoHandle();
        return paths;
    }

    // ---------------------------------------------------------------- instances, counts, trash listing

    /**
     * Up to count objects of the class (out of the trash) whose index is above afterIndex, in
     * index order; with a filter property, only those holding one of the values.
     */
    public DSHandle[] getInstances(String className, long afterIndex, int count, String filterPropName,
                                   Object[] filterValues)
        throws DSException
    {
        int classID = ClassIDMapper.fromClassName(className);
        StringBuilder sql = new StringBuilder("SELECT o.handle_id FROM ds_object o WHERE o.deleted = FALSE"
            + " AND o.class_name = ? AND o.handle_id > ?");
        if (filterPropName != null) {
            sql.append(" AND EXISTS (SELECT 1 FROM ds_property p WHERE p.handle_id = o.handle_id AND p.name = ?"
                + " AND p.value IN (");
            for (int i = 0; i < filterValues.length; i++) sql.append(i == 0 ? "?" : ",?");
            // An empty list of values becomes IN (NULL), which matches no row, so the call returns
            // nothing.
            sql.append(filterValues.length == 0 ? "NULL))" : "))");
        }
        sql.append(" ORDER BY o.handle_id LIMIT ?");
        List<DSHandle> found = new ArrayList<DSHandle>();
        try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
            int n = 1;
            ps.setString(n++, className);
            ps.setLong(n++, HandleHelper.getIDFromComponents(classID, afterIndex));
            if (filterPropName != null) {
                ps.setString(n++, filterPropName);
                // The filter values are encoded the way setProperties stores them, so a Date
                // matches by its milliseconds text. Any element of a multi-valued property can
                // match.
                for (int i = 0; i < filterValues.length; i++) ps.setString(n++, encode(filterValues[i]));
            }
            // The limit is bound last, after every placeholder appended above, because it comes
            // last in the SQL.
            ps.setInt(n, count);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) found.add(HandleHelper.handleFromID(rs.getLong(1)));
            }
        } catch (SQLException e) {
            throw fail("Listing the instances of " + className, e);
        }
        return found.toArray(new DSHandle[found.size()]);
    }

    /**
     * The highest index the class has given out, 0 when none.
     */
    public long getHighestIndex(String className) throws DSException
    {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT next_index - 1 FROM ds_class_index WHERE class_id = ?")) {
            ps.setInt(1, ClassIDMapper.fromClassName(className));
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : 0L;
            }
        } catch (SQLException e) {
            throw fail("Reading the highest index of " + className, e);
        }
    }

    /**
     * How many links of the type run from the object (destinations) or to it (sources), not
     * counting objects in the trash.
     */
    public int countLinks(DSHandle handle, String linkType, boolean destinations) throws DSException
    {
        // The count is taken by loading the handles, so it leaves out trashed objects exactly as
        // getLinks does.
        return getLinks(handle, linkType, destinations).length;
    }

    /**
     * The objects in the trash, last deleted first, with who deleted them and when
     * (deleted_by, deleted_date) besides the named properties.
     */
    public DbResultItem[] getDeletedItems(String[] names) throws DSException
    {
        List<DbResultItem> items = new ArrayList<DbResultItem>();
        List<Object[]> rows = new ArrayList<Object[]>();
        // All trash rows are read before any item is loaded, so this result set is closed before
        // loadItem and getContent run their own statements on the connection.
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT handle_id, deleted_by, deleted_date FROM ds_object WHERE deleted = TRUE"
                + " ORDER BY deleted_date DESC, handle_id")) {
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) rows.add(new Object[] { Long.valueOf(rs.getLong(1)), Long.valueOf(rs.getLong(2)),
                    new Date(rs.getTimestamp(3).getTime()) });
            }
        } catch (SQLException e) {
            throw fail("Listing the trash", e);
        }
        for (Object[] row : rows) {
            DSHandle h = HandleHelper.handleFromID(((Long)row[0]).longValue());
            // deletedToo must be true here, because every one of these objects is in the trash.
            DbResultItem item = loadItem(h, names, null, false, true);
            item.getProperties().put("deleted_by", HandleHelper.handleFromID(((Long)row[1]).longValue()));
            item.getProperties().put("deleted_date", row[2]);
            // a document's files are those of its versions' renditions
            List<DSHandle> holders = new ArrayList<DSHandle>();
            holders.add(h);
            DSHandle[] versions = getLinks(h, "version", true);
            // Each version of the object adds the holders its rendition links point to. Versions
            // or renditions in the trash are left out by getLinks.
            for (int v = 0; v < versions.length; v++) holders.addAll(java.util.Arrays.asList(getLinks(versions[v], "rendition", true)));
            // Sizes and file counts are summed over the object itself and every rendition found.
            // For example, one own file of 100 bytes plus renditions of 200 and 300 bytes gives
            // 600 bytes and a file count of 3.
            long size = 0;
            int count = 0;
            for (DSHandle holder : holders) {
                DbContentElementInfo[] files = getContent(holder);
                for (int i = 0; i < files.length; i++) size += files[i].size();
                count += files.length;
            }
            item.setByteCount(size);
            item.setFileCount(count);
            items.add(item);
        }
        return items.toArray(new DbResultItem[items.size()]);
    }

    // ---------------------------------------------------------------- search

    /**
     * The objects out of the trash that the query finds among the classes named (any when
     * null), in the query's order and up to its limit (none when 0). A collection scope reaches
     * everything below its collections through the containment link types.
     */
    public DSHandle[] search(DSQuery query, String[] classNames, String[] containmentLinkTypes)
        throws DSException
    {
        StringBuilder sql = new StringBuilder("SELECT o.handle_id FROM ds_object o WHERE o.deleted = FALSE");
        // Parameters are gathered in exactly the order their placeholders are appended, since the
        // loop at the end binds them by position.
        List<Object> params = new ArrayList<Object>();
        if (classNames != null) {
            sql.append(" AND o.class_name IN (");
            for (int i = 0; i < classNames.length; i++) {
                sql.append(i == 0 ? "?" : ",?");
                params.add(classNames[i]);
            }
            // An empty classNames array becomes IN (NULL), so the search finds nothing. A null
            // array leaves classes unrestricted.
            sql.append(classNames.length == 0 ? "NULL)" : ")");
        }
        if (query.getExpression() != null) {
            sql.append(" AND ");
            appendExpression(sql, params, query.getExpression());
        }
        DSCollectionScope scope = query.getCollectionScope();
        // When a collection scope is set, containmentLinkTypes must not be null. An empty array
        // drops the scope entirely instead of narrowing the search.
        if (scope != null && containmentLinkTypes.length > 0) {
            DSHandle[] roots = scope.getCollections();
            StringBuilder types = new StringBuilder();
            for (int i = 0; i < containmentLinkTypes.length; i++) types.append(i == 0 ? "?" : ",?");
            StringBuilder rootList = new StringBuilder();
            for (int i = 0; i < roots.length; i++) rootList.append(i == 0 ? "?" : ",?");
            // The recursion collects everything reachable from the roots along containment links.
            // The roots themselves are included only if something links back to them, and UNION
            // lets a cycle end.
            sql.append(" AND o.handle_id IN (WITH RECURSIVE t(id) AS (SELECT dest_id FROM ds_link WHERE source_id IN (")
               .append(rootList).append(") AND link_type IN (").append(types)
               .append(") UNION SELECT l.dest_id FROM ds_link l JOIN t ON l.source_id = t.id WHERE l.link_type IN (")
               .append(types).append(")) SELECT id FROM t)");
            // The order matches the SQL: first the roots, then the link types for the starting
            // query, then the same types again for the recursive step.
            for (int i = 0; i < roots.length; i++) params.add(Long.valueOf(HandleHelper.idFromHandle(roots[i])));
            for (int i = 0; i < containmentLinkTypes.length; i++) params.add(containmentLinkTypes[i]);
            for (int i = 0; i < containmentLinkTypes.length; i++) params.add(containmentLinkTypes[i]);
        }
        DSLinkScope linkScope = query.getLinkScope();
        if (linkScope != null) {
            // A link scope reaches only the direct destinations of one source, with no recursion.
            sql.append(" AND o.handle_id IN (SELECT dest_id FROM ds_link WHERE source_id = ? AND link_type = ?)");
            params.add(Long.valueOf(HandleHelper.idFromHandle(linkScope.getSource())));
            params.add(linkScope.getLinkType());
        }
        DSSpaceScope spaces = query.getSpaceScope();
        if (spaces != null) {
            String[] names = spaces.getSpaces();
            sql.append(" AND (");
            for (int i = 0; i < names.length; i++) {
                if (i > 0) sql.append(" OR ");
                // A blank space name matches objects that have no space property at all. An empty
                // list of spaces gives FALSE and finds nothing.
                if (names[i].trim().length() == 0) {
                    sql.append("NOT EXISTS (SELECT 1 FROM ds_property p WHERE p.handle_id = o.handle_id AND p.name = 'space')");
                } else {
                    sql.append("EXISTS (SELECT 1 FROM ds_property p WHERE p.handle_id = o.handle_id AND p.name = 'space' AND p.value = ?)");
                    params.add(names[i]);
                }
            }
            sql.append(names.length == 0 ? "FALSE)" : ")");
        }
        sql.append(" ORDER BY ");
        DSSortSpec[] sort = query.getSortSpecs();
        if (sort != null) {
            for (int i = 0; i < sort.length; i++) {
                String name = propName(sort[i].getPropName());
                if (name.equals("classname")) {
                    sql.append("o.class_name");
                } else {
                    // Sorting uses the lower-cased first value (seq 0) as text, so numbers compare
                    // as strings: "10" comes before "9".
                    sql.append("(SELECT LOWER(p.value) FROM ds_property p WHERE p.handle_id = o.handle_id AND p.name = ? AND p.seq = 0)");
                    params.add(name);
                }
                // An order of 1 sorts descending and any other value ascending. Objects lacking
                // the property come last either way.
                sql.append(sort[i].getOrder() == 1 ? " DESC NULLS LAST, " : " ASC NULLS LAST, ");
            }
        }
        // handle_id always ends the ORDER BY, so rows that tie on every sort key still come back
        // in a fixed order.
        sql.append("o.handle_id");
        // A limit of 0 or below adds no LIMIT.
        if (query.getLimit() > 0) {
            sql.append(" LIMIT ?");
            params.add(Integer.valueOf(query.getLimit()));
        }
        List<DSHandle> found = new ArrayList<DSHandle>();
        try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
            for (int i = 0; i < params.size(); i++) ps.setObject(i + 1, params.get(i));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) found.add(HandleHelper.handleFromID(rs.getLong(1)));
            }
        } catch (SQLException e) {
            throw fail("Searching", e);
        }
        return found.toArray(new DSHandle[found.size()]);
    }

    /**
     * A property name without its class, as "title" for "Object.title".
     */
    public static String propName(String qualified)
    {
        // A name without a dot comes back whole, because lastIndexOf returns -1 and the substring
        // starts at 0. "a.b.c" gives "c".
        return qualified.substring(qualified.lastIndexOf('.') + 1);
    }

    private static void appendExpression(StringBuilder sql, List<Object> params, DSQueryExp exp)
    {
        if (exp instanceof DSLogicalExp) {
            DSLogicalExp logical = (DSLogicalExp)exp;
            DSQueryExp[] operands = logical.getOperands();
            sql.append("(");
            for (int i = 0; i < operands.length; i++) {
                // An operator other than AND joins the operands with OR. A logical expression with
                // no operands becomes (TRUE).
                if (i > 0) sql.append(logical.getOperator() == DSLogicalExp.AND ? " AND " : " OR ");
                appendExpression(sql, params, operands[i]);
            }
            sql.append(operands.length == 0 ? "TRUE)" : ")");
            return;
        }
        // The backslash is escaped first, so the escapes added for % and _ are not doubled. Then *
        // becomes the LIKE wildcard. For example, "A_b*" becomes "a\_b%", which matches "a_bc" but
        // not "axbc".
        String pattern = exp.getPattern().toLowerCase().replace("\\", "\\\\").replace("%", "\\%")
            .replace("_", "\\_").replace('*', '%');
        String name = propName(exp.getPropName());
        if (name.equals("classname")) {
            sql.append("LOWER(o.class_name) LIKE ?");
        } else {
            // Both sides are compared in lower case. Any value row of the property, including any
            // element of a multi-valued property, can satisfy the match.
            sql.append("EXISTS (SELECT 1 FROM ds_property p WHERE p.handle_id = o.handle_id AND p.name = ?"
                + " AND LOWER(p.value) LIKE ?)");
            params.add(name);
        }
        // The pattern is added after the name, matching the placeholder order. For classname only
        // the pattern is bound.
        params.add(pattern);
    }

    // ---------------------------------------------------------------- background jobs

    public DSBackgroundJobID[] getBackgroundJobIDs(boolean inProgressOnly, DSHandle user)
        throws DSException
    {
        // Each "? = FALSE" switches its filter off, so one statement serves every combination.
        // With no user, 0 is bound for the id but is never compared. Newest jobs come first.
        String sql = "SELECT job_id FROM ds_job WHERE (? = FALSE OR job_state IN (0, 1))"
            + " AND (? = FALSE OR user_id = ?) ORDER BY job_id DESC";
        List<DSBackgroundJobID> ids = new ArrayList<DSBackgroundJobID>();
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setBoolean(1, inProgressOnly);
            ps.setBoolean(2, user != null);
            ps.setLong(3, user == null ? 0L : HandleHelper.idFromHandle(user));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) ids.add(new DSBackgroundJobID(rs.getLong(1)));
            }
        } catch (SQLException e) {
            throw fail("Listing background jobs", e);
        }
        return ids.toArray(new DSBackgroundJobID[ids.size()]);
    }

    public DSBackgroundJobID submitBackgroundJob(int jobType, DSHandle user, String detail)
        throws DSException
    {
        try (PreparedStatement ps = connection.prepareStatement(
                "INSERT INTO ds_job (job_type, job_state, user_id, detail, submitted)"
                + " VALUES (?, 1, ?, ?, ?) RETURNING job_id")) {
            ps.setInt(1, jobType);
            ps.setLong(2, HandleHelper.idFromHandle(user));
            ps.setString(3, detail);
            ps.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return new DSBackgroundJobID(rs.getLong(1));
            }
        } catch (SQLException e) {
            throw fail("Queueing a background job", e);
        }
    }

    public int countBackgroundJobs(DSHandle user, boolean inProgressOnly) throws DSException
    {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT COUNT(*) FROM ds_job WHERE user_id = ? AND (? = FALSE OR job_state IN (0, 1))")) {
            ps.setLong(1, HandleHelper.idFromHandle(user));
            ps.setBoolean(2, inProgressOnly);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            throw fail("Counting background jobs", e);
        }
    }

    public void destroyBackgroundJob(DSBackgroundJobID id) throws DSException
    {
        // A missing job already fails with code 3 inside getBackgroundJobInfo. A job in state 0,
        // which the message calls running, is refused with code 8.
        if (getBackgroundJobInfo(id).getJobState() == 0) {
            throw new DatabaseException(8, "Job " + id + " is running");
        }
        try (PreparedStatement ps = connection.prepareStatement("DELETE FROM ds_job WHERE job_id = ?")) {
            ps.setLong(1, id.getID());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw fail("Removing job " + id, e);
        }
    }

    public DSBackgroundJobInfo getBackgroundJobInfo(DSBackgroundJobID id) throws DSException
    {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT job_type, job_state, user_id, detail, error FROM ds_job WHERE job_id = ?")) {
            ps.setLong(1, id.getID());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) throw new DatabaseException(3, "No such job: " + id);
                return new DSBackgroundJobInfo(id, rs.getInt(1), rs.getInt(2),
                    HandleHelper.handleFromID(rs.getLong(3)), rs.getString(4), rs.getString(5));
            }
        } catch (SQLException e) {
            throw fail("Reading job " + id, e);
        }
    }

    public void setJobState(DSBackgroundJobID id, int state, Throwable lastException)
        throws DSException
    {
        try (PreparedStatement ps = connection.prepareStatement(
                "UPDATE ds_job SET job_state = ?, error = ? WHERE job_id = ?")) {
            ps.setInt(1, state);
            // String.valueOf stores the text "null" for an exception that has no message, while a
            // null exception clears the error column. An unknown id gives code 3.
            ps.setString(2, lastException == null ? null : String.valueOf(lastException.getMessage()));
            ps.setLong(3, id.getID());
            if (ps.executeUpdate() == 0) throw new DatabaseException(3, "No such job: " + id);
        } catch (SQLException e) {
            throw fail("Setting the state of job " + id, e);
        }
    }

    public int getJobStateDetail(DSBackgroundJobID id) throws DSException
    {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT state_detail FROM ds_job WHERE job_id = ?")) {
            ps.setLong(1, id.getID());
            try (ResultSet rs = ps.executeQuery()) {
                // An unknown id gives code 3, not a default value.
                if (!rs.next()) throw new DatabaseException(3, "No such job: " + id);
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            throw fail("Reading the state detail of job " + id, e);
        }
    }

    public void cleanupJobTempTable() throws DSException
    {
        try (PreparedStatement ps = connection.prepareStatement(
                "DELETE FROM ds_job_temp WHERE job_id IN"
                + " (SELECT job_id FROM ds_job WHERE job_state NOT IN (0, 1))")) {
            ps.executeUpdate();
        } catch (SQLException e) {
            throw fail("Cleaning up job work rows", e);
        }
    }

    public void aclOpParameterCheck(DSHandle target, DSAclEntry[] entriesToAdd,
                                    DSAclEntry[] entriesToRemove, DSHandle[] principalsToRemove)
        throws DSException
    {
        // Principals are gathered from all three arrays, and a null array is skipped. The target
        // is checked before any of them.
        List<DSHandle> principals = new ArrayList<DSHandle>();
        if (entriesToAdd != null) for (int i = 0; i < entriesToAdd.length; i++) principals.add(entriesToAdd[i].principal);
        if (entriesToRemove != null) for (int i = 0; i < entriesToRemove.length; i++) principals.add(entriesToRemove[i].principal);
        if (principalsToRemove != null) for (int i = 0; i < principalsToRemove.length; i++) principals.add(principalsToRemove[i]);
        if (target == null || !exists(target)) {
            throw new DatabaseException(3, "No such object: " + target);
        }
        for (DSHandle p : principals) {
            String c = p.getClassName();
            // The class name is checked before exists, so a handle that is neither User nor Group
            // fails with code 3 without a query. A trashed principal fails the same way.
            if (!(c.equals("User") || c.equals("Group")) || !exists(p)) {
                throw new DatabaseException(3, "No such user or group: " + p);
            }
        }
    }

    /**
     * Whether the object exists and is not in the trash.
     */
    public boolean exists(DSHandle handle) throws DSException
    {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT 1 FROM ds_object WHERE handle_id = ? AND deleted = FALSE")) {
            ps.setLong(1, HandleHelper.idFromHandle(handle));
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw fail("Checking " + handle, e);
        }
    }
}
