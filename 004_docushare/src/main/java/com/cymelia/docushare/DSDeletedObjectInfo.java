package com.cymelia.docushare;

import java.util.Date;

/**
 * One object in the trash: who deleted it and when, its files' size, and its properties as
 * they were read.
 */
public interface DSDeletedObjectInfo
{
    public DSHandle getHandle();

    public Object getPropValue(String propName);

    public DSHandle getDeletedBy();

    public Date getDeletedDate();

    public long getSize();
}
