package com.cymelia.docushare.db;

import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.jdbc.JDBCPropertyBean;

/**
 * A pool of database connections, loaded by DbFactory from its class name.
 */
public interface Database
{
    /**
     * Opens the pool with the given settings; the server ID goes into the handles the
     * connections make.
     */
    public void init(JDBCPropertyBean settings, DSServerID serverID) throws DatabaseException;

    /**
     * Hands out a free connection, waiting for one when all are in use. The command name is kept
     * with the connection while it is out.
     */
    public DbConnection getConnection(String commandName) throws DatabaseException;

    public void releaseConnection(DbConnection connection) throws DatabaseException;

    /**
     * Closes every connection and stops the pool manager.
     */
    public void shutdown();
}
