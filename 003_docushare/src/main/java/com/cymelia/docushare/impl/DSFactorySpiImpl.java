package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.client.DSServerImpl;

/**
 * <code>DSFactory</code> provides methods for creating
 * another DocuShare objects.
 * @see com.cymelia.docushare.DSServer
 */
public class DSFactorySpiImpl implements DSFactory.DSFactorySpi {


    /**
     * Creates a DSServer from a service bind name
     * @throws  DSException For general exceptions.
     */
    @Override
    public synchronized DSServer createServer(String rmiLookupName) throws DSException, DSInvalidLicenseException {
        // Every failure, including the lookup and the cast to BackendServer, is wrapped as
        // DSException with code 1100. All createServer calls are serialized on this factory.
        try {
            return lookupGivenRMIName(rmiLookupName);
        } catch (Exception e) {
            throw new DSException(1100, e.getMessage(), e);
        }
    }


    /**
     * Creates a DSServer from a host and port.
     * @throws  DSException For general exceptions.
     */
    @Override
    public synchronized DSServer createServer(String host, int port) throws DSException, DSInvalidLicenseException {
        // Thrown before the try, so callers get a bare NullPointerException rather than a wrapped
        // DSException.
        if (host == null) {
            throw new NullPointerException();
        }
        try {
            // For example, host "h" and port 1099 give "//h:1099/DocuShare." followed by
            // ServiceLocator.TYPES[0].
            String bindName = "//" + host + ":" +
                    Integer.toString(port) + "/" + "DocuShare." +
                    ServiceLocator.TYPES[0];
            return lookupGivenRMIName(bindName);
        } catch (Exception e) {
            throw new DSException(1100, e.getMessage(), e);
        }
    }


    /**
     * Creates a DSServer from a DSServerID
     * which consists of a hostname[:port] string
     * @throws  DSException For general exceptions.
     */
    @Override
    public synchronized DSServer createServer(DSServerID serverID)
        throws DSException, DSInvalidLicenseException {
        if (serverID == null) {
            throw new NullPointerException();
        }
        try {
            String serverIDString = serverID.toString();
            // An id without a colon gets port 1099, the default RMI registry port. An id that
            // already contains a port is used unchanged.
            if (serverIDString.indexOf(":") == -1) {
                serverIDString += ":1099";
            }
            String bindName = "//" + serverIDString + "/" + "DocuShare." +
                    ServiceLocator.TYPES[0];
            return lookupGivenRMIName(bindName);
        } catch (Exception e) {
            throw new DSException(1100, e.getMessage(), e);
        }
    }


    // Lookup the bindName and create the client side server from the backend server.
    private DSServer lookupGivenRMIName(String bindName) throws Exception {
        // Lookup service and create front end server
        BackendServer bserver = (BackendServer) DSConnect.connect(bindName);
        // The bound object must be a BackendServer; anything else fails the cast, and the caller
        // wraps that failure.
        return (DSServerImpl.getDSServer(bserver));
    }


} //DSFactorySpiImpl
