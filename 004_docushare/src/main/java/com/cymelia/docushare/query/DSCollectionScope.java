package com.cymelia.docushare.query;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

/**
 * Limits a query to the contents of collections, to any depth.
 */
public class DSCollectionScope implements Serializable
{
    static final long serialVersionUID = 1L;

    private final DSHandle[] collections;

    public DSCollectionScope(DSHandle[] collections)
    {
        this.collections = (DSHandle[])collections.clone();
    }

    public DSHandle[] getCollections()
    {
        return (DSHandle[])collections.clone();
    }
}
