/*
 * Client-side weblog, a collection that also reports whether its entries are moderated.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSWeblog;

/**
 * A weblog as a session read it.
 */
public class DSWeblogImpl extends DSCollectionImpl implements DSWeblog
{
    public DSWeblogImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }

    public boolean getIsModerated() throws DSException
    {
        // Only an explicit TRUE counts; a missing or non-Boolean value reads as not moderated.
        return Boolean.TRUE.equals(get("isModerated"));
    }
}
