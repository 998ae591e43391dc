/*
 * Serializable iterator state for walking the instances of one class in chunks, extending
 * DbResultIterator. It keeps the class name, select list, permissions, an optional filter property
 * with its values, the next ID to read, the chunk size and the highest handle, all public and set
 * by the constructor.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSSelectSet;

import java.io.Serializable;

public class DbInstancesIterator extends DbResultIterator
                                 implements Serializable
{
  static final long serialVersionUID = 7773663260165724571L;

  public long highestHandle = 0;  // Highest possible value for handle IDs
  public String classname = null;
  public DSSelectSet selectList = null;
  public int permissions = 0;
  public String filterPropname = null;
  public Object[] filterValues = null;
  public long classNextID = 0;
  public int instancesChunkSize = 0;

  /**
   * Argument order differs from field order: highestHandle comes fourth, after permissions and
   * before the filter, and classNextID and instancesChunkSize come last.
   */
  public DbInstancesIterator(String classname, DSSelectSet selectList,
                             int permissions, long highestHandle,
                             String filterPropname, Object[] filterValues,
			     long classNextID, int instancesChunkSize)
  {
    this.classname = classname;
    this.selectList = selectList;
    this.permissions = permissions;
    this.highestHandle = highestHandle;
    this.filterPropname = filterPropname;
    this.filterValues = filterValues;
    this.classNextID = classNextID;
    this.instancesChunkSize = instancesChunkSize;
  }
}
