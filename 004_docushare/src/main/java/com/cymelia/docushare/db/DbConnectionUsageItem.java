/*
 * Serializable record of one command's name, running and sleeping times, and trace text.
 */
package com.cymelia.docushare.db;

import java.io.Serializable;

public class DbConnectionUsageItem implements Serializable
{
  public String commandName;
  public long totalTimeRunningMS;
  public long totalTimeSleepingMS;
  public String traceInfo;
}
