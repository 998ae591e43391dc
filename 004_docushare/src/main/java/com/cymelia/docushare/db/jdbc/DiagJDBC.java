package com.cymelia.docushare.db.jdbc;

import java.rmi.Remote;

/**
 * provides diagnostic functionality for the JDBC
 * implementation of the DsDatabase interface.
 */
public interface DiagJDBC extends Remote {
   /**
    * instances of this object are pooled and reused,
    * with a maximum number allowed. The diag tool
    * examines various info published here about
    * the pool's current state.
    * @see #getPoolSizes
    */
   PoolObject[] getPoolObjects() throws Exception;
   /**
    * returns four integers about the pool:<br>
    * the current size<br>
    * the maximum allowed<br>
    * the maximum interval, in seconds, that requests for an object
    *     to use should time out if no objects are available<br>
    * the maximum interval, in seconds, that objects should
    *     remain unreferenced before this diags manager thread
    *     closes and gc's the objects<br>
    * @see #getPoolObjects
    */
   int[] getPoolSizes() throws Exception;
}
