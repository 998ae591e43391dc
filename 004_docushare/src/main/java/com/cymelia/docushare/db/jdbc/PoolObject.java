package com.cymelia.docushare.db.jdbc;

import java.io.Serializable;

/**
 * One pooled connection with its pool state: whether it is handed out, since when, and for
 * which command. Only the state crosses to a diagnostics client; the connection stays here.
 */
public class PoolObject implements Serializable
{
    static final long serialVersionUID = 1L;

    public transient DbConnectionJDBC connection;
    public boolean isAllocated = false;
    /**
     * When the connection was last handed out, or made.
     */
    public long startTime;
    public String commandName = null;

    public PoolObject(DbConnectionJDBC connection)
    {
        this.connection = connection;
        this.startTime = System.currentTimeMillis();
    }
}
