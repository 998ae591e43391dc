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

    public DbResultIterator()
    {
        this.items = new ArrayList<DbResultItem>();
    }

    public DbResultIterator(List<DbResultItem> items)
    {
        this.items = items;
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
    }
}
