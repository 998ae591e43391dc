package com.cymelia.docushare.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result items handed from the server to a client, walked once with a cursor that reset()
 * rewinds.
 */
public class DbResultIterator implements Serializable
{
    static final long serialVersionUID = 1L;

    protected List<DbResultItem> items;
    protected int position = 0;
    /**
     * How many items the whole result has; this iterator may carry only the first of them.
     */
    public int total;
    /**
     * For a search result the server keeps: its key there, and the object whose release tells
     * the server to drop it.
     */
    public int searchKey = -1;
    public ISearchResultCloseNotifier closeNotifier = null;

    public DbResultIterator()
    {
        this.items = new ArrayList<DbResultItem>();
    }

    public DbResultIterator(List<DbResultItem> items)
    {
        this.items = items;
        this.total = items.size();
    }

    public boolean hasNext() throws DatabaseException
    {
        return position < items.size();
    }

    /**
     * Running past the end throws DatabaseException 13.
     */
    public DbResultItem next() throws DatabaseException
    {
        if (!hasNext()) {
            throw new DatabaseException(13, "No more items in this result");
        }
        return items.get(position++);
    }

    public void reset()
    {
        position = 0;
    }

    public int size()
    {
        return items.size();
    }

    public void add(DbResultItem item)
    {
        items.add(item);
        total = Math.max(total, items.size());
    }
}
