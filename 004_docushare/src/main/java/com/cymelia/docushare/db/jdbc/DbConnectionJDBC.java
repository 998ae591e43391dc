package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.impl.util.DSLogger;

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
    private final Connection connection;
    private final DSLogger logger;
    private final JDBCPropertyBean b;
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
        logger.error(what + ": " + e.getMessage());
        return new DatabaseException(1500, what, e);
    }

    // ---------------------------------------------------------------- property values

    /**
     * The type tag a value is stored under.
     */
    static char typeOf(Object value)
    {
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
        if (value instanceof Date) return String.valueOf(((Date)value).getTime());
        return value.toString();
    }

    static Object decode(char type, String value)
    {
        switch (type) {
        case 'i': return Integer.valueOf(value);
        case 'l': return Long.valueOf(value);
        case 'F': return Float.valueOf(value);
        case 'D': return Double.valueOf(value);
        case 'b': return Boolean.valueOf(value);
        case 'd': return new Date(Long.parseLong(value));
        case 'h': return new DSHandle(value);
        default: return value;
        }
    }

    public DbResultItem loadProperties(DSHandle handle, DSSelectSet select, DbMembership membership)
        throws DSException
    {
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
        if (names.length > 0) {
            StringBuilder sql = new StringBuilder(
                "SELECT name, seq, multi, type, value FROM ds_property WHERE handle_id = ? AND name IN (");
            for (int i = 0; i < names.length; i++) sql.append(i == 0 ? "?" : ",?");
            sql.append(") ORDER BY name, seq");
            try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
                ps.setLong(1, id);
                for (int i = 0; i < names.length; i++) ps.setString(i + 2, names[i]);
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
     * multi-valued property becomes an Object[].
     */
    static void readProperties(ResultSet rs, Map properties) throws SQLException
    {
        Map<String, List> multi = new HashMap<String, List>();
        while (rs.next()) {
            String name = rs.getString(1);
            Object value = decode(rs.getString(4).charAt(0), rs.getString(5));
            if (rs.getBoolean(3)) {
                List values = multi.get(name);
                if (values == null) multi.put(name, values = new ArrayList());
                values.add(value);
            } else {
                properties.put(name, value);
            }
        }
        for (Map.Entry<String, List> e : multi.entrySet()) {
            properties.put(e.getKey(), e.getValue().toArray());
        }
    }

    // ---------------------------------------------------------------- background jobs

    public DSBackgroundJobID[] getBackgroundJobIDs(boolean inProgressOnly, DSHandle user)
        throws DSException
    {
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
                "SELECT job_type, job_state, user_id, detail FROM ds_job WHERE job_id = ?")) {
            ps.setLong(1, id.getID());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) throw new DatabaseException(3, "No such job: " + id);
                return new DSBackgroundJobInfo(id, rs.getInt(1), rs.getInt(2),
                    HandleHelper.handleFromID(rs.getLong(3)), rs.getString(4));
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
        List<DSHandle> principals = new ArrayList<DSHandle>();
        if (entriesToAdd != null) for (int i = 0; i < entriesToAdd.length; i++) principals.add(entriesToAdd[i].principal);
        if (entriesToRemove != null) for (int i = 0; i < entriesToRemove.length; i++) principals.add(entriesToRemove[i].principal);
        if (principalsToRemove != null) for (int i = 0; i < principalsToRemove.length; i++) principals.add(principalsToRemove[i]);
        if (target == null || !exists(target)) {
            throw new DatabaseException(3, "No such object: " + target);
        }
        for (DSHandle p : principals) {
            String c = p.getClassName();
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
