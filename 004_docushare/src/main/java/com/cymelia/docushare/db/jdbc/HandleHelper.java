/*
 * Packs a handle's class and index into one long as index times 10000 plus a class ID, turns such
 * longs back into DSHandle objects through ClassIDMapper, and holds well-known user and group
 * handles built for the current server. setServerID must run first: until then those handles are
 * null and the one-argument handleFromID builds handles with a null server ID. A class ID must lie
 * between 0 and 9999 for a value to split back into the same class and index.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.DatabaseException;

/**
 * container for static helper method to use the encoding scheme
 * in how DSHandle.getID works.
 * @see DSHandle
 */
public class HandleHelper {
                     
                     /**
                      * Server set by setServerID and used by the one-argument handleFromID.
                      */
                     static DSServerID serverID = null;
                      
                     /**
                      * Null until setServerID; each later call replaces them with new handles, so
                      * references taken earlier keep the old objects.
                      */
                     public static DSHandle admin_handle = null;
                     public static DSHandle guest_handle = null;
                     public static DSHandle site_admin_handle = null;
                     public static DSHandle content_admin_handle = null;
                     public static DSHandle account_admin_handle = null;
                     public static DSHandle all_users_handle = null;
                     public static DSHandle registered_users_handle = null;
                     public static DSHandle minimum_users_handle = null;
                     public static DSHandle all_but_readonly_users_handle = null;
                      
                      
                     public static void setServerID(DSServerID serverIDParam) {
                      
                    	 serverID = serverIDParam;
        	             admin_handle = new DSHandle("User", 2L, serverID);
        	             guest_handle = new DSHandle("User", 1L, serverID);
        	             site_admin_handle = new DSHandle("Group", 1L, serverID);
        	             content_admin_handle = new DSHandle("Group", 2L, serverID);
        	             account_admin_handle = new DSHandle("Group", 3L, serverID);
        	             all_users_handle = new DSHandle("Group", 4L, serverID);
        	             registered_users_handle = new DSHandle("Group", 5L, serverID);
        	             minimum_users_handle = new DSHandle("Group", 6L, serverID);
        	             all_but_readonly_users_handle = new DSHandle("Group", 7L, serverID);
                     
                     }
                     
                      
                     /**
                      * create a DSHandle from a long.
                      *
                      */
                     public static DSHandle handleFromID(long handle_id) throws DatabaseException {
                       // An unmapped class ID makes ClassIDMapper throw DatabaseException.
                       return new DSHandle(ClassIDMapper.toClassName(getClassID(handle_id)), 
                                               getIndex(handle_id),
                                               serverID);
                     }

                     /**
                      * Same decoding, but the handle is tied to the given server rather than the
                      * stored one.
                      */
                     public static DSHandle handleFromID(long handle_id, DSServerID otherServerID) throws DatabaseException {
                         return new DSHandle(ClassIDMapper.toClassName(getClassID(handle_id)), 
                                                getIndex(handle_id),
                                                 otherServerID);
                       } 
 
                     /**
                      * create this long from the DSHandle
                      *
                      */
                     public static long idFromHandle(DSHandle handle) throws DatabaseException {
                       // Example: index 42 with class ID 7 gives 420007; an unmapped class name
                       // throws DatabaseException.
                       return handle.getIndex() * 10000L +
                              ClassIDMapper.fromClassName(handle.getClassName());
                     }
                     
                     /**
                      * make an id.
                      *
                      */
                     public static long getIDFromComponents(int handle_class, long handle_index) {
                       // Same layout as idFromHandle but with the class ID given directly, so
                       // there is no lookup and no exception.
                       return (handle_index * 10000L) + handle_class;
                     }
                     
                     /**
                      * get the type code out of the handle.
                      *
                      */
                     public static int getClassID(long handle_id) {
                       // Subtracting the truncated quotient times 10000 leaves the low four
                       // digits: 420007 - 42 * 10000 = 7.
                       return (int)(handle_id - (handle_id/10000L) * 10000L);
                     }
                     
                     /**
                      * get the index.
                      *
                      */
                     public static long getIndex(long handle_id) {
                       // Integer division drops the class digits: 420007 / 10000 = 42.
                       return handle_id/10000L;
                     }
                  }
