package com.cymelia.docushare.common.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

/**
 * The rotation of this program's log files (largest size, backups kept), kept in
 * log4j.properties in the config folder and applied to its rolling file appenders.
 */
public class Log4jConfig
{
    public final static String CONFIG_KEY = "com.cymelia.docushare.common.impl.log4jconfig";
    public final static String CONFIG_FILE = "log4j.properties";

    private static Log4jConfig current = null;

    private final Properties valueMap = new Properties();
    private final String file;

    private Log4jConfig(String file) throws IOException
    {
        this.file = file;
        if (new File(file).isFile()) {
            try (FileInputStream in = new FileInputStream(file)) {
                valueMap.load(in);
            }
        }
    }

    /**
     * The settings in use, read from the config file the first time.
     */
    public static synchronized Log4jConfig getConfig() throws DSException, IOException
    {
        if (current == null) current = new Log4jConfig(DSUtil.checkConfigLocation(CONFIG_KEY, CONFIG_FILE));
        return current;
    }

    /** The largest size of a log file, as "100KB" or "10MB". */
    public void setMaxFileSize(String size)
    {
        valueMap.setProperty("MaxFileSize", size);
    }

    /** How many old log files are kept. */
    public void setMaxBackupIndex(int count)
    {
        valueMap.setProperty("MaxBackupIndex", String.valueOf(count));
    }

    /**
     * Writes the settings to the config file and gives them to the rolling file appenders of the
     * root logger.
     */
    public synchronized void saveConfig() throws IOException
    {
        try (FileOutputStream out = new FileOutputStream(file)) {
            valueMap.store(out, "Log file rotation");
        }
        Enumeration appenders = Logger.getRootLogger().getAllAppenders();
        while (appenders.hasMoreElements()) {
            Object appender = appenders.nextElement();
            if (!(appender instanceof RollingFileAppender)) continue;
            RollingFileAppender rolling = (RollingFileAppender)appender;
            if (valueMap.getProperty("MaxFileSize") != null) rolling.setMaxFileSize(valueMap.getProperty("MaxFileSize"));
            if (valueMap.getProperty("MaxBackupIndex") != null) {
                rolling.setMaxBackupIndex(Integer.parseInt(valueMap.getProperty("MaxBackupIndex")));
            }
        }
    }
}
