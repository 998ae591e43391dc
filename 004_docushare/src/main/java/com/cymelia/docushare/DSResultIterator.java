package com.cymelia.docushare;

/**
 * The results of a query, walked once.
 */
public interface DSResultIterator
{
    public boolean hasNext() throws DSException;

    public DSResultItem nextObject() throws DSException;
}
