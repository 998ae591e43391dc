package com.cymelia.docushare.monitor;

import com.cymelia.docushare.DSException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The monitor service ("monitor", kind 0), which starts and stops the site's services. The key
 * ("123" from every caller) names the caller's right to do so.
 */
public interface MonitorServiceControl extends Remote
{
    /** Starts the service; whether it started. */
    public boolean startService(String key, String serviceName) throws DSException, RemoteException;

    /** Stops the service; whether it stopped. */
    public boolean stopService(String key, String serviceName) throws DSException, RemoteException;

    /** The state of every service the monitor runs. */
    public SystemState statusSystem(String key) throws DSException, RemoteException;
}
