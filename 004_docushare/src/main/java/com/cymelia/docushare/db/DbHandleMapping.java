/*
 * Pairs a local handle with a remote handle; both public and stored as given.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;

public class DbHandleMapping
{
  public DSHandle localHandle;
  public DSHandle remoteHandle;

  public DbHandleMapping(DSHandle localHandle, DSHandle remoteHandle)
  {
    this.localHandle = localHandle;
    this.remoteHandle = remoteHandle;
  }
}
