package com.cymelia.docushare;

/**
 * A session with administrator calls.
 */
public interface DSAdminSession extends DSSession
{
    /**
     * A credential that opens a session as the principal.
     */
    public DSCredential getCredential(DSHandle principal) throws DSException;
}
