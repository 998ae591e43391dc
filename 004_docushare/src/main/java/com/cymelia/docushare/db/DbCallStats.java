/*
 * Serializable counters: call count, running and sleeping time totals, highest and lowest arrays.
 */
package com.cymelia.docushare.db;

import java.io.Serializable;

public class DbCallStats implements Serializable
{
  public int numberOfCalls;
  public long totalTimeRunningMS;
  public long totalTimeSleepingMS;
  public long[] highest;
  public long[] lowest;
}
