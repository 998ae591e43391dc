/*
 * Lets a remote monitor drive the directory service over RMI, with all state held in
 * DirectoryService rather than in this object. The serviceName argument picks nothing: only
 * serviceRestarted uses it, and only in its log line. Every path that starts the service goes
 * through the private start(), which serializes its state check, initialization and start on the
 * DirectoryService class lock.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.directory.DirectoryService;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * DSServiceImpl is the monitor side of the directory service, exported with
 * kind 1. It delegates to the static methods of DirectoryService; the service
 * cannot pause.
 */
public class DSServiceImpl
  extends UnicastRemoteObject
  implements DSService
{
  static final long serialVersionUID = 1L;

  private static DSLogger _dscLog =
    (DSLogger) DSLogger.getInstance( "com.cymelia.docushare.directory" );
  private final static String LOG_CLASS_NAME = "DSServiceImpl.";

  public DSServiceImpl()
    throws RemoteException
  {
    // The UnicastRemoteObject constructor exports this object on an anonymous port, which is why
    // construction can throw RemoteException.
    super();
  }

  public boolean canPause( String serviceName )
    throws DSException, MonitorException, RemoteException
  {
    return false;
  }

  /**
   * Sets the mode to the system state of the status, then starts the
   * service if the status state is "Running" and stops it otherwise.
   */
  public boolean changeState( String serviceName, ServiceStatus status )
    throws DSException, MonitorException, RemoteException
  {
    if ( status == null )
    {
      // A null status is rejected before anything changes, so the mode is left as it was.
      throw new MonitorException( "No service status given" );
    }
    // A null system state leaves the current mode as it is; only the run state below is then
    // applied.
    if ( status.getServiceSystemState() != null )
    {
      DirectoryService.setMode( status.getServiceSystemState() );
    }
    // This is an exact, case-sensitive match, so a state of "running" or null stops the service.
    if ( "Running".equals( status.getServiceState() ) )
    {
      return start();
    }
    return DirectoryService.stop();
  }

  public DSCredential getCredential( String serviceName )
    throws DSException, MonitorException, RemoteException
  {
    return DirectoryService.getCredential();
  }

  public void killService( String serviceName )
    throws DSException, MonitorException, RemoteException
  {
    // The boolean from stop() is dropped, so the caller cannot tell whether the stop worked.
    DirectoryService.stop();
  }

  public boolean pauseService( String serviceName )
    throws DSException, MonitorException, RemoteException
  {
    return false;
  }

  public boolean serviceRestarted( String serviceName, String detail )
    throws DSException, MonitorException, RemoteException
  {
    final String LOG_HEADER = LOG_CLASS_NAME + "serviceRestarted: ";
    _dscLog.info( LOG_HEADER + "Service " + serviceName + " restarted: " + detail );
    // Returns true in every case; the notice is only logged and changes no state.
    return true;
  }

  public boolean startService( String serviceName, ServiceStatus status )
    throws DSException, MonitorException, RemoteException
  {
    // The status argument is ignored here; the service starts with whatever mode it already has.
    return start();
  }

  public boolean startService( String serviceName, ServiceStatus status,
                               DSCredential credential )
    throws DSException, MonitorException, RemoteException
  {
    // The credential is set before start(), so it is already in place when the service initializes
    // and starts.
    DirectoryService.setCredential( credential );
    return start();
  }

  public ServiceStatus statusService( String serviceName )
    throws DSException, MonitorException, RemoteException
  {
    return DirectoryService.getStatus();
  }

  public boolean stopService( String serviceName )
    throws DSException, MonitorException, RemoteException
  {
    return DirectoryService.stop();
  }

  /**
   * Reloads both config files from their config locations.
   */
  public boolean updateConfig( String serviceName, ServiceStatus status, String config )
    throws DSException, MonitorException, RemoteException
  {
    // The status and config arguments are not used, and true is returned whenever neither reload
    // throws.
    DirectoryConfigCommon.getConfig(
      DSUtil.getConfigLocation( DirectoryConfigCommon.CONFIG_KEY,
                                DirectoryConfigCommon.CONFIG_FILE ) );
    DirectoryConfigLDAP.getConfig(
      DSUtil.getConfigLocation( DirectoryConfigLDAP.CONFIG_KEY,
                                DirectoryConfigLDAP.CONFIG_FILE ) );
    return true;
  }

  /**
   * Initializes the service if it is not running yet, then starts it.
   */
  private boolean start()
    throws DSException
  {
    // Without this lock, two concurrent callers could both see "Not Running" and both initialize
    // the service.
    synchronized ( DirectoryService.class )
    {
      if ( DirectoryService.getState().equals( "Not Running" ) )
      {
        DirectoryService.initialize();
      }
      return DirectoryService.start();
    }
  }
}
