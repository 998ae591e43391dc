package com.cymelia.docushare;

/**
 * Objects handed back by a call, walked once.
 */
public interface DSObjectIterator
{
    public boolean hasNext() throws DSException;

    public DSObject nextObject() throws DSException;
}
