package com.cymelia.docushare.db.jdbc;

import java.io.Serializable;
import java.util.Properties;

/**
 * The database settings: JDBC URL, user and password, schema, the provider's name and driver, the pool's
 * sizes and timings, the count of handles from which a handle list is written as "IN (...)",
 * and the log level. Read from properties with the prefix "db.".
 */
public class JDBCPropertyBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private String jdbcURL = "jdbc:postgresql://127.0.0.1:5432/test";
    private String user = "postgres";
    private String password = "";
    private String schema = null;
    private String providerName = "PostgreSQL";
    private String driverClassName = "org.postgresql.Driver";
    private int minPoolSize = 2;
    private int maxPoolSize = 20;
    private int poolTimeoutSeconds = 30;
    private boolean enablePoolManagement = true;
    private int poolCheckFrequency = 60;
    private int deactivateInactiveAfter = 300;
    private int handleListThreshold = 4;
    private String logLevel = "info";

    public JDBCPropertyBean()
    {
    }

    /**
     * Takes each setting that the properties hold, for example db.url, db.user, db.minPoolSize;
     * the others keep their defaults.
     */
    public JDBCPropertyBean(Properties p)
    {
        jdbcURL = p.getProperty("db.url", jdbcURL);
        user = p.getProperty("db.user", user);
        password = p.getProperty("db.password", password);
        schema = p.getProperty("db.schema", schema);
        providerName = p.getProperty("db.providerName", providerName);
        driverClassName = p.getProperty("db.driver", driverClassName);
        minPoolSize = Integer.parseInt(p.getProperty("db.minPoolSize", "" + minPoolSize));
        maxPoolSize = Integer.parseInt(p.getProperty("db.maxPoolSize", "" + maxPoolSize));
        poolTimeoutSeconds = Integer.parseInt(p.getProperty("db.poolTimeoutSeconds", "" + poolTimeoutSeconds));
        enablePoolManagement = Boolean.valueOf(p.getProperty("db.enablePoolManagement", "" + enablePoolManagement)).booleanValue();
        poolCheckFrequency = Integer.parseInt(p.getProperty("db.poolCheckFrequency", "" + poolCheckFrequency));
        deactivateInactiveAfter = Integer.parseInt(p.getProperty("db.deactivateInactiveAfter", "" + deactivateInactiveAfter));
        handleListThreshold = Integer.parseInt(p.getProperty("db.handleListThreshold", "" + handleListThreshold));
        logLevel = p.getProperty("db.logLevel", logLevel);
    }

    public String getJdbcURL() { return jdbcURL; }
    public String getUser() { return user; }
    public String getPassword() { return password; }
    /**
     * The database schema that holds the tables (db.schema), or null for the default one.
     */
    public String getSchema() { return schema; }
    public String getProviderName() { return providerName; }
    public String getDriverClassName() { return driverClassName; }
    public int getMinPoolSize() { return minPoolSize; }
    public int getMaxPoolSize() { return maxPoolSize; }
    public int getPoolTimeoutSeconds() { return poolTimeoutSeconds; }
    public boolean getEnablePoolManagement() { return enablePoolManagement; }
    public int getPoolCheckFrequency() { return poolCheckFrequency; }
    public int getDeactivateInactiveAfter() { return deactivateInactiveAfter; }
    public int getHandleListThreshold() { return handleListThreshold; }
    public String getLogLevel() { return logLevel; }

    public void setProviderName(String providerName) { this.providerName = providerName; }
    public void setHandleListThreshold(int threshold) { this.handleListThreshold = threshold; }
    public void setLogLevel(String logLevel) { this.logLevel = logLevel; }
}
