package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.db.DbResultIterator;

/**
 * Walks result items as the session's objects; a null result is empty.
 */
public class DSObjectIteratorImpl implements DSObjectIterator
{
    private final DSSessionImpl session;
    private final DbResultIterator results;

    public DSObjectIteratorImpl(DSSessionImpl session, DbResultIterator results)
    {
        this.session = session;
        this.results = results;
    }

    public boolean hasNext() throws DSException
    {
        return results != null && results.hasNext();
    }

    public DSObject nextObject() throws DSException
    {
        return session.createJavaObject(results.next());
    }
}
