package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbResultIterator;

/**
 * Walks the results of a search as the session's objects.
 */
public class DSResultIteratorImpl implements DSResultIterator
{
    private final DSSessionImpl session;
    private final DbResultIterator results;

    public DSResultIteratorImpl(DSSessionImpl session, DbResultIterator results)
    {
        this.session = session;
        this.results = results;
    }

    public boolean hasNext() throws DSException
    {
        return results.hasNext();
    }

    public DSResultItem nextObject() throws DSException
    {
        final DSObject object = session.createJavaObject(results.next());
        return new DSResultItem() {
            public DSObject getObject() {
                return object;
            }
        };
    }
}
