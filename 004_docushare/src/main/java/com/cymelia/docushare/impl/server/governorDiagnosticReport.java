package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.db.DbCallStats;
import com.cymelia.docushare.db.DbConnectionUsageItem;

import java.io.Serializable;

/**
 * How the server is using its database connections: one item per connection handed out, and
 * the call statistics.
 */
public class governorDiagnosticReport implements Serializable
{
    static final long serialVersionUID = 1L;

    public DbConnectionUsageItem[] connectionsInUse;
    public DbCallStats callStats;

    public governorDiagnosticReport(DbConnectionUsageItem[] connectionsInUse, DbCallStats callStats)
    {
        this.connectionsInUse = connectionsInUse;
        this.callStats = callStats;
    }
}
