package com.cymelia.docushare.db;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

/**
 * What an expunge job has taken out so far: the objects removed and the content files they
 * held.
 */
public class DbRawExpungeData implements Serializable
{
    static final long serialVersionUID = 1L;

    public DSHandle[] handles;
    public String[] contentFiles;

    public DbRawExpungeData(DSHandle[] handles, String[] contentFiles)
    {
        this.handles = handles;
        this.contentFiles = contentFiles;
    }
}
