package com.cymelia.docushare.impl.util;

import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** A web app's URLs for the objects of its object server, reachable over RMI. */
public interface DSURLInfo extends Remote {

    /**
     * Answer when the web app is reachable.
     */
    public void ping() throws RemoteException;

    /**
     * Return the URLs of the object: [0] its page, [1] its content (or the object itself).
     */
    public String[] getURLInfo(DSHandle handle) throws RemoteException;
}
