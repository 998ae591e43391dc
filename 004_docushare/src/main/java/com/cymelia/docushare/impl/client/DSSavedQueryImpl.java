/*
 * Exposes a saved query that a session read through DSObjectImpl; its query text is the value of
 * the "query" property, cast to a String.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSSavedQuery;

/**
 * A saved query as a session read it.
 */
public class DSSavedQueryImpl extends DSObjectImpl implements DSSavedQuery
{
    public DSSavedQueryImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }

    public String getQueryString() throws DSException
    {
        return (String)get("query");
    }
}
