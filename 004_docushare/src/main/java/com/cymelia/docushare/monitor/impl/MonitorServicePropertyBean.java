package com.cymelia.docushare.monitor.impl;

import com.cymelia.docushare.util.PropertyBean;

/**
 * The settings of the monitor service ("monitor"): the folder of the services' log files, their
 * rotation (largest size, backups kept) and the monitor's own log level.
 * Held as strings; a key never set, or set to null, gives its default.
 */
public class MonitorServicePropertyBean extends PropertyBean
{
    static final long serialVersionUID = 1L;

    public MonitorServicePropertyBean()
    {
        super("Monitor service settings");
    }

    public String getLogDir() { return valueMap.getProperty("logDir", "logs"); }

    public void setLogDir(String value) { set("logDir", value); }

    public String getLoggingMaxFileSize() { return valueMap.getProperty("loggingMaxFileSize", "10MB"); }

    public void setLoggingMaxFileSize(String value) { set("loggingMaxFileSize", value); }

    public int getLoggingMaxBackupIndex() { return Integer.parseInt(valueMap.getProperty("loggingMaxBackupIndex", "5")); }

    public void setLoggingMaxBackupIndex(int value) { valueMap.setProperty("loggingMaxBackupIndex", String.valueOf(value)); }

    public String getLoggingLevel() { return valueMap.getProperty("loggingLevel", "INFO"); }

    public void setLoggingLevel(String value) { set("loggingLevel", value); }
}
