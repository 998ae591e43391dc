package com.cymelia.docushare.ingester;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote interface to access the ingester and manage
 * ingester-specific interface data.
 */
public interface IngesterService extends Remote {

	/**
	* Get the names of the categories for the ingester.
	*/
	public String getCategories(String name) throws DSException, RemoteException;

	/**
	 * Get the template name.
	 */
	public String getTemplate(String name) throws DSException, RemoteException;

	/**
	 * Get the socket information.
	 */
	public String getSocket(String name) throws DSException, RemoteException;
	
	/**
	* Update the socket information.
	*/
	public void putSocket(String name, boolean isNew) throws DSException, RemoteException;

	/**
	* Remove the socket information.
	*/
	public void removeSocket(String name) throws DSException, RemoteException;

	/**
	* Get the add script bindings.
	*/
	public String getAddBindings(String name) throws DSException, RemoteException;

	/**
	* Get the edit script bindings.
	*/
	public String getEditBindings(String name) throws DSException, RemoteException;

	/**
	* Get the add UI descriptor.
	*/
	public String getAddUI(String name, String locale) throws DSException, RemoteException;

	/**
	* Get the edit UI descriptor.
	*/
	public String getEditUI(String name, String locale) throws DSException, RemoteException;

	/*
	* Get the sockets that are enabled.
	*/
	public String[] getEnabledSockets() throws DSException, RemoteException;

	/**
	 * Get the root handles of the ingester.
	 */
    List<DSHandle> getIngesterRootHandles(String name) throws DSException, RemoteException;
    
    /**
     * Declaring Exception, a superclass of RemoteException, still satisfies the RMI rule for
     * remote methods. However, callers must catch Exception, not just DSException and
     * RemoteException. Unlike the other methods, it takes no ingester name.
     */
    String getConfigDocument() throws Exception;
}
