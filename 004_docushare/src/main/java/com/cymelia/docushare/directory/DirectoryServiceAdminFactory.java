package com.cymelia.docushare.directory;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The DirectoryServiceAdminFactory is a remote interface and it is used as a
 * factory for objects implementing the DirectoryServiceAdmin remote
 * interface. It is exported under the name "directoryServiceAdminFactory"
 * when DirectoryService.initialize is called.
 */
public interface DirectoryServiceAdminFactory
  extends Remote
{
  /**
   * Returns the DirectoryServiceAdmin instance corresponding to a specified
   * domain.
   *
   * @param sDomain The domain in which the administrator runs
   * @param sCredential The administrator credential
   *
   * @return The DirectoryServiceAdmin instance corresponding to domain
   * @throws RemoteException
   * @throws DirectoryException
   */
  public DirectoryServiceAdmin getAdminService( String sDomain,
                                                String sCredential )
    throws RemoteException,
    DirectoryException;
}
