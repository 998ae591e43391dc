/*
 * Exports itself as an RMI remote object tied to an integer search-result key and, once the RMI
 * runtime reports that no remote client still references it, removes that result from the backend
 * session. In firewall mode it is exported on a fixed port read from a system property; otherwise
 * on an anonymous port.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.impl.server.BackendSessionImpl;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

/**
 *  Removes the backend search result with the given key once
 *  this remote object is no longer referenced.
 */

public class SearchResultCloseNotifier implements Unreferenced, ISearchResultCloseNotifier, Serializable {
    static final long serialVersionUID = -424815072211838291L;

    private int key;

    public SearchResultCloseNotifier(int key) throws RemoteException {
	String sFirewall = System.getProperty("com.cymelia.docushare.rmi.firewall");
        if (sFirewall!=null && sFirewall.equalsIgnoreCase("true")) {
            String sPort = System.getProperty("com.cymelia.docushare.rmi.proxyport.searchclosenotifier");
            // The port property must hold an integer; if it is absent or not numeric, parseInt
            // throws NumberFormatException and nothing is exported.
            int iPort = Integer.parseInt(sPort);
	    System.out.println("**** starting in firewall mode with port "+iPort+" ****");
	    UnicastRemoteObject.exportObject(this, iPort);
        } else {
	    UnicastRemoteObject.exportObject(this);
	}	
        this.key = key;
    }

    public void unreferenced() {
         // Invoked by the RMI runtime through Unreferenced, so removal happens without any
         // explicit close call.
         BackendSessionImpl.removeSearchResult(key);
    }
}
