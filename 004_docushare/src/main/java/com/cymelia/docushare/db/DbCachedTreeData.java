/*
 * Carries one cached batch of tree handles with their source table name and a noMore flag, stored
 * as given.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.ArrayList;

public class DbCachedTreeData implements Serializable
{
  public ArrayList<DSHandle> handles = null;
  public String tableName = null;
  public boolean noMore = false;

  public DbCachedTreeData(
    ArrayList<DSHandle> handles, String tableName, boolean noMore)
  {
    this.handles = handles;
    this.tableName = tableName;
    this.noMore = noMore;
  }
}
