package com.cymelia.docushare.jobservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * Job service settings, held as strings in a Properties map. A key that was never set falls back
 * to its default.
 */
public class DSBackgroundJobPropertyBean implements Serializable {

    private Properties valueMap = new Properties();

    /**
     * Returns the interval between job checks, in seconds.  Defaults to 5.
     * @return the job check interval in seconds
     */
    public int getJobCheckIntervalSeconds() {
	if (valueMap.getProperty("jobCheckIntervalSeconds") == null) {
	    return 5;
	}
	// A stored value that is not an integer makes this throw NumberFormatException; the same holds
	// for the connection limit.
	return new Integer(valueMap.getProperty("jobCheckIntervalSeconds")).intValue();

    }
    public void setJobCheckIntervalSeconds(int jobCheckIntervalSeconds) {
	valueMap.setProperty("jobCheckIntervalSeconds", new Integer(jobCheckIntervalSeconds).toString());
    }

    /**
     * Returns the maximum number of connections during a job check interval.  Defaults to 50.
     * @return the maximum connection count
     */
    public int getMaxConnectionsDuringJobCheckInterval() {
	if (valueMap.getProperty("maxConnectionsDuringJobCheckInterval") == null) {
	    return 50;
	}
	return new Integer(valueMap.getProperty("maxConnectionsDuringJobCheckInterval")).intValue();

    }
    public void setMaxConnectionsDuringJobCheckInterval(int maxConnections) {
	valueMap.setProperty("maxConnectionsDuringJobCheckInterval", new Integer(maxConnections).toString());
    }

    /**
     * Returns the log level for the background job server.
     * @return the log level, "info" if none is set
     */
    public String getLogLevel() {
	if (valueMap.getProperty("logLevel") == null) {
	    return "info";
	}
	return valueMap.getProperty("logLevel");
    }
    public void setLogLevel(String logLevelString) {
	valueMap.setProperty("logLevel", logLevelString);
    }

    /**
     * Writes only keys that have been set or loaded; defaults are not written.
     */
    public void store(String propertiesFileName)
	    throws IOException, FileNotFoundException {
	FileOutputStream fos = new FileOutputStream(new File(propertiesFileName));
	valueMap.store(fos, "Job subsystem configuration");
    }

    public void load(String propertiesFileName)
	    throws IOException, FileNotFoundException {
	FileInputStream fis = new FileInputStream(new File(propertiesFileName));
	// Adds to the current values: keys in the file replace them, and keys absent from the file are
	// left as they were.
	valueMap.load(fis);
    }
}
