package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSCollection;

/**
 * A collection as a session read it.
 */
public class DSCollectionImpl extends DSObjectImpl implements DSCollection
{
    public DSCollectionImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }
}
