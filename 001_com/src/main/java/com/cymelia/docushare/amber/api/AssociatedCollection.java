/*
 * RMI contract for asking the server to create a user's personal collection.
 */
package com.cymelia.docushare.amber.api;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The RMI interface of AssociatedCollectionBean. */
public interface AssociatedCollection extends Remote {

    /**
     * Calls may also fail with RemoteException when the RMI link breaks.
     */
    public DSHandle createAssociatedCollection(DSCredential credential, String space)
            throws DSException, RemoteException;
}
