package com.cymelia.docushare;

/**
 * One object server as a client sees it: its identity, its settings and the sessions it opens.
 */
public interface DSServer
{
    public DSServerID getID() throws DSException;

    /**
     * Opens a guest session.
     */
    public DSSession createSession() throws DSException, DSInvalidLicenseException;

    /**
     * Opens a session for the user; a wrong name or password gives DSAuthenticationException.
     */
    public DSSession createSession(String domain, String username, String password)
        throws DSException, DSAuthenticationException, DSInvalidLicenseException;

    /**
     * Opens a session for the principal that the credential names.
     */
    public DSSession createSession(DSCredential credentials)
        throws DSException, DSAuthenticationException, DSInvalidLicenseException;

    /**
     * Opens a session for the credential's principal, for the named application.
     */
    public DSSession createSession(DSCredential credentials, String applicationName)
        throws DSException, DSAuthenticationException, DSInvalidLicenseException;

    /**
     * Opens a session whose only call is a change of the user's password.
     */
    public DSChangePasswordSession createChangePasswordSession(String domain, String username, String password)
        throws DSException, DSAuthenticationException;

    public String getFederationName() throws DSException;

    public String getFederationDescription() throws DSException;

    /**
     * Whether the server holds a licence for the module.
     */
    public boolean isLicensed(long moduleCode) throws DSException;

    /**
     * The domain of the server's own accounts.
     */
    public String getSystemDomain() throws DSException;

    /**
     * Whether the site is divided into spaces.
     */
    public boolean hasSpaces() throws DSException;

    /**
     * "public" lets guests in; "private" asks everyone to sign in.
     */
    public String getSiteAccess() throws DSException;
}
