package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSWeblogEntry;

/**
 * A weblog entry as a session read it.
 */
public class DSWeblogEntryImpl extends DSObjectImpl implements DSWeblogEntry
{
    public DSWeblogEntryImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }
}
