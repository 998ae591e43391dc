package com.cymelia.docushare.connect;

import com.cymelia.docushare.config.ServiceLocator;

import java.io.InputStream;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

/**
 * Looks up and exports services in the RMI registry named by the settings: the system properties
 * com.cymelia.docushare.rmi.host and com.cymelia.docushare.rmi.port, or else the same keys in
 * docushare.properties on the class path (localhost and 1099 when neither says).
 */
public class DSConnect
{
    private static final Properties settings = new Properties();

    static
    {
        try (InputStream in = DSConnect.class.getResourceAsStream("/docushare.properties")) {
            if (in != null) settings.load(in);
        } catch (Exception e) {
            // no settings file: the defaults below apply
        }
    }

    public static String getSetting(String key, String def)
    {
        return System.getProperty(key, settings.getProperty(key, def));
    }

    public static String getHost()
    {
        return getSetting("com.cymelia.docushare.rmi.host", "localhost");
    }

    public static int getPort()
    {
        return Integer.parseInt(getSetting("com.cymelia.docushare.rmi.port", "1099"));
    }

    /**
     * The registry URL of a service, for example "//localhost:1099/DocuShare.DSServer0".
     */
    public static String lookup(String name, int kind)
    {
        return "//" + getHost() + ":" + getPort() + "/" + ServiceLocator.PREFIX + name + kind;
    }

    public static Remote connect(String name, int kind) throws RemoteException
    {
        return connect(lookup(name, kind));
    }

    /**
     * Looks up a registry URL "//host[:port]/name"; a bare name is looked up in the registry of
     * the settings. An unbound name gives null.
     */
    public static Remote connect(String bindName) throws RemoteException
    {
        String host = getHost();
        int port = getPort();
        String name = bindName;
        if (bindName.startsWith("rmi:")) name = name.substring(4);
        if (name.startsWith("//")) {
            int slash = name.indexOf('/', 2);
            String hostPort = slash < 0 ? name.substring(2) : name.substring(2, slash);
            name = slash < 0 ? "" : name.substring(slash + 1);
            int colon = hostPort.indexOf(':');
            host = colon < 0 ? hostPort : hostPort.substring(0, colon);
            if (colon >= 0) port = Integer.parseInt(hostPort.substring(colon + 1));
        }
        try {
            return LocateRegistry.getRegistry(host, port).lookup(name);
        } catch (NotBoundException e) {
            return null;
        }
    }

    /**
     * Exports the object, unless it is exported already, and binds it in the registry of the
     * settings under the name of its kind, replacing any earlier binding.
     */
    public static void export(String name, int kind, Remote object) throws RemoteException
    {
        try {
            UnicastRemoteObject.exportObject(object, 0);
        } catch (ExportException alreadyExported) {
            // exported at construction, as UnicastRemoteObject subclasses are
        }
        LocateRegistry.getRegistry(getHost(), getPort())
            .rebind(ServiceLocator.PREFIX + name + kind, object);
    }
}
