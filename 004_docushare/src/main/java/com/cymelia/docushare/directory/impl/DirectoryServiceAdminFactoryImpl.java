package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryService;
import com.cymelia.docushare.directory.DirectoryServiceAdmin;
import com.cymelia.docushare.directory.DirectoryServiceAdminFactory;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * DirectoryServiceAdminFactoryImpl is the admin factory of the directory
 * service, exported with kind 3 under the name
 * "directoryServiceAdminFactory". It hands out a new DirectoryServiceAdminImpl
 * per call while the service is running.
 */
public class DirectoryServiceAdminFactoryImpl
  extends UnicastRemoteObject
  implements DirectoryServiceAdminFactory
{
  static final long serialVersionUID = 1L;

  public DirectoryServiceAdminFactoryImpl()
    throws RemoteException
  {
    super();
  }

  /**
   * Returns a new admin object for the domain.
   *
   * @exception DirectoryException 1701 if the service is not running
   */
  public DirectoryServiceAdmin getAdminService( String sDomain,
                                                String sCredential )
    throws RemoteException,
    DirectoryException
  {
    ServiceStatus ssStatus = DirectoryService.getStatus();
    if ( !ssStatus.getServiceState().equals( "Running" ) )
    {
      throw new DirectoryException( 1701,
        "Invalid service state: " + ssStatus.getServiceState() );
    }
    return new DirectoryServiceAdminImpl( sDomain );
  }
}
