package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;

/**
 * Walks the results of a search as the session's objects. The server hands them over a chunk
 * at a time and keeps the rest until this iterator, and with it the server's close notifier,
 * is dropped.
 */
public class DSResultIteratorImpl implements DSResultIterator
{
    private static final int CHUNK = 100;

    private final DSSessionImpl session;
    private DbResultIterator results;
    private final int limit;
    private int delivered = 0;

    /**
     * The first chunk of a search for count results from the offset on.
     */
    public DSResultIteratorImpl(DSSessionImpl session, DbResultIterator results, int offset, int count)
    {
        this.session = session;
        this.results = results;
        this.limit = Math.max(0, Math.min(count, results.total - offset));
    }

    public boolean hasNext() throws DSException
    {
        if (results == null) return false;
        if (!results.hasNext() && delivered < limit && results.searchKey >= 0) {
            DbResultIterator next = session.nextSearchResults(results.searchKey, delivered,
                Math.min(CHUNK, limit - delivered));
            next.closeNotifier = results.closeNotifier;
            results = next;
        }
        return results.hasNext();
    }

    public DSResultItem nextObject() throws DSException
    {
        hasNext();
        final DbResultItem item = results.next();
        final DSObject object = session.createJavaObject(item);
        delivered++;
        return new DSResultItem() {
            public DSObject getObject() {
                return object;
            }

            public String getSnippet() {
                return item.getSnippet();
            }
        };
    }

    /**
     * How many results the query found, whatever the count asked for.
     */
    public int getUnconstrainedTotal()
    {
        return results == null ? 0 : results.total;
    }

    /**
     * The server's queries read the database itself, so no index build holds them back.
     */
    public boolean getIndexingInProgress()
    {
        return false;
    }

    /**
     * Lets go of the results, so that the server may drop what it kept.
     */
    public void close()
    {
        results = null;
    }
}
