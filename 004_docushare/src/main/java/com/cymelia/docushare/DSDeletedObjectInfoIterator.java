package com.cymelia.docushare;

/**
 * The objects in the trash, walked once; reset() goes back to the first.
 */
public interface DSDeletedObjectInfoIterator
{
    public boolean hasNext() throws DSException;

    public DSDeletedObjectInfo nextInfo() throws DSException;

    public boolean isClosed() throws DSException;

    public void close() throws DSException;

    public void reset();
}
