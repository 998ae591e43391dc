package com.cymelia.docushare;

/**
 * One object server as a client sees it: its identity, its settings and the sessions it opens.
 */
public interface DSServer
{
    public DSServerID getID() throws DSException;

    /**
     * Opens a session for the principal that the credential names.
     */
    public DSSession createSession(DSCredential credentials)
        throws DSException, DSAuthenticationException, DSInvalidLicenseException;
}
