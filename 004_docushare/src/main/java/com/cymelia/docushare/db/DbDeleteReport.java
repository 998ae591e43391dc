/*
 * Pairs a delete count with a result iterator; both are public and stored as given.
 */
package com.cymelia.docushare.db;

import java.io.Serializable;

public class DbDeleteReport implements Serializable
{
  static final long serialVersionUID = -8925184028147398908L;

  public int deleteCount;
  public DbResultIterator iterator;

  public DbDeleteReport(int deleteCount, DbResultIterator iterator)
  {
    this.deleteCount = deleteCount;
    this.iterator = iterator;
  }
}
