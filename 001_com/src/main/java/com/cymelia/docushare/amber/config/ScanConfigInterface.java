package com.cymelia.docushare.amber.config;

/**
 * The settings of a scan service ("smbscan", "ftpscan"), read from its properties file.
 */
public interface ScanConfigInterface {
  /** Whether the service watches its folders for scans. */
  public boolean isScanWithWatcher();

  /** The folder watcher's log level, "" when none is set. */
  public String getWatcherLoglevel();

  public void setWatcherLoglevel(String level);

  /** Reads the settings again from the service's properties file. */
  public void loadProperties() throws Exception;
}
