package com.cymelia.docushare;

/**
 * Objects handed back by a call, walked once.
 */
public interface DSObjectIterator
{
    public boolean hasNext() throws DSException;

    public DSObject nextObject() throws DSException;

    public DSObject next() throws DSException;

    /**
     * How many objects the iterator walks in all.
     */
    public int size() throws DSException;
}
