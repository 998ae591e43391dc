package com.cymelia.docushare;

/**
 * Entry point of the client API: creates the DSServer that a host and port, a server ID or a
 * registry name names, through impl.DSFactorySpiImpl.
 */
public final class DSFactory
{
    /**
     * The factory interface that an implementation provides.
     */
    public interface DSFactorySpi
    {
        public DSServer createServer(String rmiLookupName)
            throws DSException, DSInvalidLicenseException;

        public DSServer createServer(String host, int port)
            throws DSException, DSInvalidLicenseException;

        public DSServer createServer(DSServerID serverID)
            throws DSException, DSInvalidLicenseException;
    }

    private static final DSFactorySpi factorySpi =
        new com.cymelia.docushare.impl.DSFactorySpiImpl();

    private DSFactory()
    {
    }

    public static DSServer createServer(String host, int port)
        throws DSException, DSInvalidLicenseException
    {
        return factorySpi.createServer(host, port);
    }

    public static DSServer createServer(DSServerID serverID)
        throws DSException, DSInvalidLicenseException
    {
        return factorySpi.createServer(serverID);
    }

    public static DSServer createServer(String rmiLookupName)
        throws DSException, DSInvalidLicenseException
    {
        return factorySpi.createServer(rmiLookupName);
    }
}
