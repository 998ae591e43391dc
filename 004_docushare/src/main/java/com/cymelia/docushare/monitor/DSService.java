/*
 * Declares the remote calls a monitor makes on a service, each naming the service by serviceName:
 * starting, stopping, killing and pausing it, reporting and changing its state, updating its
 * configuration and reading its credential. Every call may fail with DSException or
 * MonitorException, and with RemoteException since it crosses RMI.
 */
package com.cymelia.docushare.monitor;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The monitor side of a service, exported with kind 1: start, stop and status, and the
 * credential the service signs in with.
 */
public interface DSService extends Remote
{
    public boolean canPause(String serviceName)
        throws DSException, MonitorException, RemoteException;

    public boolean changeState(String serviceName, ServiceStatus status)
        throws DSException, MonitorException, RemoteException;

    public DSCredential getCredential(String serviceName)
        throws DSException, MonitorException, RemoteException;

    public void killService(String serviceName)
        throws DSException, MonitorException, RemoteException;

    public boolean pauseService(String serviceName)
        throws DSException, MonitorException, RemoteException;

    /**
     * Carries a detail string along with the restart report.
     */
    public boolean serviceRestarted(String serviceName, String detail)
        throws DSException, MonitorException, RemoteException;

    public boolean startService(String serviceName, ServiceStatus status)
        throws DSException, MonitorException, RemoteException;

    /**
     * Same as the two-argument startService, but also passes a credential with the request.
     */
    public boolean startService(String serviceName, ServiceStatus status, DSCredential credential)
        throws DSException, MonitorException, RemoteException;

    public ServiceStatus statusService(String serviceName)
        throws DSException, MonitorException, RemoteException;

    public boolean stopService(String serviceName)
        throws DSException, MonitorException, RemoteException;

    /**
     * Hands over the new configuration as one string together with a status snapshot.
     */
    public boolean updateConfig(String serviceName, ServiceStatus status, String config)
        throws DSException, MonitorException, RemoteException;
}
