package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.db.DbInstancesIterator;
import com.cymelia.docushare.db.DbResultIterator;

/**
 * Walks result items as the session's objects; a null result is empty. Over the instances of a
 * class, it fetches the next chunk from the server when one is used up.
 */
public class DSObjectIteratorImpl implements DSObjectIterator
{
    private final DSSessionImpl session;
    private DbResultIterator results;
    private int size;

    public DSObjectIteratorImpl(DSSessionImpl session, DbResultIterator results)
    {
        this.session = session;
        this.results = results;
        this.size = results == null ? 0 : results.total;
    }

    public boolean hasNext() throws DSException
    {
        if (results == null) return false;
        if (!results.hasNext() && results instanceof DbInstancesIterator) {
            DbInstancesIterator i = (DbInstancesIterator)results;
            if (i.classNextID < i.highestHandle) results = session.nextInstances(i);
        }
        return results.hasNext();
    }

    public DSObject nextObject() throws DSException
    {
        hasNext();
        return session.createJavaObject(results.next());
    }

    public DSObject next() throws DSException
    {
        return nextObject();
    }

    public int size()
    {
        return size;
    }
}
