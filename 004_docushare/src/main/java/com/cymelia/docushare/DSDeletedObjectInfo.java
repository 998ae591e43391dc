package com.cymelia.docushare;

/**
 * One object in the trash.
 */
public interface DSDeletedObjectInfo
{
    public DSHandle getHandle();
}
