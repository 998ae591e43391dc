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

    /**
     * The name of the index service that full-text queries go to.
     */
    public String getIndexServiceName() throws DSException;

    /**
     * The state of a rebuild of the search index, or null when none ran.
     */
    public DSReindexAllStatus rebuildSearchIndexStatus() throws DSException;
}
