package com.cymelia.docushare;

/**
 * What a delete did: how many objects went to the trash and which could not.
 */
public interface DSDeleteReport
{
    public int deletedObjectCount();

    public DSObjectIterator getObjectsNotDeleted();
}
