/*
 * Keeps a pool of JDBC connections whose every read and change happens under the lock of thePool.
 * init loads the driver, opens connections up to the minimum pool size and starts a daemon
 * ConnectionPoolManager. getConnection hands out a free connection that still answers isValid, or
 * opens a new one while the pool is below its maximum, or otherwise waits on thePool until a
 * release wakes it or the pool timeout runs out. releaseConnection rolls back any open transaction
 * and marks the slot free. init must run before getConnection, because the sizes and timeout are
 * read from the settings it stores.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.Database;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.impl.util.DSLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

/**
 * The JDBC connection pool. Connections are made up to the maximum pool size; a caller that
 * finds none free waits up to the pool timeout. ConnectionPoolManager keeps the pool at its
 * minimum size and drops idle connections above it.
 */
public class DatabaseJDBC implements Database, DiagJDBC
{
    /**
     * Holds PoolObject entries. The monitor of this list is also the condition that getConnection
     * waits on and releaseConnection signals with notifyAll.
     */
    final List thePool = new ArrayList();
    /**
     * The settings passed to init. It stays null until init runs, so getConnection and
     * getPoolSizes depend on init having been called first.
     */
    JDBCPropertyBean b = null;
    DSLogger logger = DSLogger.getInstance(DatabaseJDBC.class);
    DSServerID serverID = null;
    private ConnectionPoolManager poolManager = null;

    public DatabaseJDBC()
    {
    }

    public void init(JDBCPropertyBean settings, DSServerID serverID) throws DatabaseException
    {
        this.b = settings;
        this.serverID = serverID;
        // A level name that log4j does not recognise falls back to INFO.
        logger.setLevel(Level.toLevel(settings.getLogLevel(), Level.INFO));
        try {
            // Loading the class runs its static initialiser, which is the usual way a JDBC driver
            // registers itself with DriverManager before getConnection is called.
            Class.forName(settings.getDriverClassName());
        } catch (ClassNotFoundException e) {
            throw new DatabaseException(1512, "Loading " + settings.getDriverClassName(), e);
        }
        synchronized (thePool) {
            // Counting from the current size means a second call to init only adds the connections
            // still missing below the minimum. If one connect throws, the loop stops and the
            // connections opened so far stay in the pool.
            for (int i = thePool.size(); i < settings.getMinPoolSize(); i++) {
                thePool.add(new PoolObject(new DbConnectionJDBC(getRealConnection(settings), logger, settings, serverID)));
            }
        }
        poolManager = new ConnectionPoolManager(this, settings.getEnablePoolManagement(),
            settings.getMinPoolSize(), settings.getPoolCheckFrequency(),
            settings.getDeactivateInactiveAfter());
        // As a daemon thread, the manager does not keep the JVM running once every other thread
        // has ended.
        poolManager.setDaemon(true);
        poolManager.start();
    }

    Connection getRealConnection(JDBCPropertyBean settings) throws DatabaseException
    {
        try {
            Connection c = DriverManager.getConnection(settings.getJdbcURL(), settings.getUser(), settings.getPassword());
            String schema = settings.getSchema();
            if (schema != null && schema.length() > 0) {
                // The schema name is concatenated into the SQL below rather than bound as a
                // parameter, so only a lowercase letter or underscore followed by lowercase
                // letters, digits or underscores is accepted. For example, "ds_main" passes, while
                // "Main" or "a-b" gets code 1500.
                if (!schema.matches("[a-z_][a-z0-9_]*")) {
                    throw new DatabaseException(1500, "Not a schema name: " + schema);
                }
                try (java.sql.Statement st = c.createStatement()) {
                    // The schema is created before the search path is pointed at it, so the
                    // unqualified table names used by DbConnectionJDBC resolve inside it on this
                    // connection.
                    st.execute("CREATE SCHEMA IF NOT EXISTS " + schema);
                    st.execute("SET search_path TO " + schema);
                }
            }
            return c;
        } catch (DatabaseException e) {
            // A DatabaseException is rethrown as it is, so the generic catch below does not wrap
            // the schema-name error a second time.
            throw e;
        } catch (Exception e) {
            throw new DatabaseException(1500, "Connecting to " + settings.getJdbcURL(), e);
        }
    }

    boolean ensureValidConnection(PoolObject poolObject)
    {
        try {
            // The check waits at most 5 seconds. Any exception counts as invalid, and
            // getConnection then drops the entry.
            return poolObject.connection.getConnection().isValid(5);
        } catch (Exception e) {
            return false;
        }
    }

    void logThisFatal(String message)
    {
        logger.fatal(message);
    }

    public DbConnection getConnection(String commandName) throws DatabaseException
    {
        // The deadline is fixed once, before the loop, so repeated wake-ups cannot stretch the
        // total wait. A timeout of 30 seconds gives now + 30000 ms.
        long deadline = System.currentTimeMillis() + b.getPoolTimeoutSeconds() * 1000L;
        synchronized (thePool) {
            while (true) {
                for (int i = 0; i < thePool.size(); i++) {
                    PoolObject p = (PoolObject)thePool.get(i);
                    if (!p.isAllocated) {
                        if (!ensureValidConnection(p)) {
                            // After the removal, the next element has shifted into slot i, and i--
                            // makes the loop look at it instead of skipping it.
                            thePool.remove(i--);
                            continue;
                        }
                        return allocate(p, commandName);
                    }
                }
                // The pool has room, so a fresh connection is opened. This happens while the lock
                // is held, so other callers stay blocked until the connect returns or throws.
                if (thePool.size() < b.getMaxPoolSize()) {
                    PoolObject p = new PoolObject(new DbConnectionJDBC(getRealConnection(b), logger, b, serverID));
                    thePool.add(p);
                    return allocate(p, commandName);
                }
                // A wake-up may come from a release that another waiter wins, so the loop rescans
                // and waits again for only the time still left. Once none is left, the caller gets
                // code 1501.
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    throw new DatabaseException(1501, "No free database connection for " + commandName);
                }
                try {
                    // wait gives up the monitor while sleeping, which is what lets
                    // releaseConnection enter and call notifyAll.
                    thePool.wait(wait);
                } catch (InterruptedException e) {
                    throw new DatabaseException(1501, "Interrupted waiting for a database connection", e);
                }
            }
        }
    }

    private DbConnection allocate(PoolObject p, String commandName)
    {
        // startTime and commandName record when a connection was taken and for what. Callers can
        // read them through getPoolObjects.
        p.isAllocated = true;
        p.startTime = System.currentTimeMillis();
        p.commandName = commandName;
        return p.connection;
    }

    /**
     * Gives the connection back to the pool, rolling back any transaction left open; a connection
     * that is not from this pool is closed.
     */
    public void releaseConnection(DbConnection connection) throws DatabaseException
    {
        DbConnectionJDBC c = (DbConnectionJDBC)connection;
        // The rollback runs before the lock is taken, so a slow reset does not hold up the other
        // callers of the pool.
        c.resetTransaction();
        synchronized (thePool) {
            for (int i = 0; i < thePool.size(); i++) {
                PoolObject p = (PoolObject)thePool.get(i);
                // The match is by reference: only the very DbConnectionJDBC object that
                // getConnection handed out frees a slot.
                if (p.connection == c) {
                    p.isAllocated = false;
                    p.commandName = null;
                    // notifyAll wakes every waiter. Those that lose the race for this slot go back
                    // to waiting for whatever time remains.
                    thePool.notifyAll();
                    return;
                }
            }
        }
        // This is reached only when no pool entry holds the connection, so it is closed rather
        // than reused.
        c.close();
    }

    public void shutdown()
    {
        if (poolManager != null) poolManager.stopPoolManager();
        synchronized (thePool) {
            // This closes every entry, including ones still allocated to callers.
            for (int i = 0; i < thePool.size(); i++) {
                ((PoolObject)thePool.get(i)).connection.close();
            }
            thePool.clear();
        }
    }

    public PoolObject[] getPoolObjects()
    {
        synchronized (thePool) {
            // The caller gets a new array, but the PoolObject entries in it are the ones the pool
            // itself uses.
            return (PoolObject[])thePool.toArray(new PoolObject[thePool.size()]);
        }
    }

    public int[] getPoolSizes()
    {
        synchronized (thePool) {
            // The order is: the current pool size, the maximum size, the timeout in seconds, and
            // the deactivate-inactive-after setting.
            return new int[] { thePool.size(), b.getMaxPoolSize(), b.getPoolTimeoutSeconds(),
                b.getDeactivateInactiveAfter() };
        }
    }
}
