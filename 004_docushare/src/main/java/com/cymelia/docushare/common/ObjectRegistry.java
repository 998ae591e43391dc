package com.cymelia.docushare.common;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;

import java.rmi.registry.LocateRegistry;
import java.util.Arrays;

/**
 * The RMI object registry through which this JVM reaches the object server and its services.
 */
public class ObjectRegistry {

    private static final DSLogger mLogger = DSLogger.getInstance(ObjectRegistry.class);

    /**
     * Reach the registry of the settings' host and port and list what it holds.
     *
     * @throws DSException 1100 if the registry can't be reached
     */
    public static void initialize() throws DSException {
        String host = DSConnect.getHost();
        int port = DSConnect.getPort();
        try {
            String[] names = LocateRegistry.getRegistry(host, port).list();
            mLogger.info("Object registry at " + host + ":" + port + ": " + Arrays.asList(names));
        } catch (Exception e) {
            throw new DSException(1100, "No object registry at " + host + ":" + port, e);
        }
    }
}
