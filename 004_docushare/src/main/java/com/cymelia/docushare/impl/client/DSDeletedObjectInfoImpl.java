/*
 * Reads a trashed object's handle, size and properties from the result item the server returned,
 * without calling the server again.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbResultItem;

import java.util.Date;

/**
 * One object in the trash, as the server listed it.
 */
public class DSDeletedObjectInfoImpl implements DSDeletedObjectInfo
{
    private final DbResultItem item;

    public DSDeletedObjectInfoImpl(DbResultItem item)
    {
        this.item = item;
    }

    public DSHandle getHandle()
    {
        return item.getHandle();
    }

    public Object getPropValue(String propName)
    {
        return item.getProperties().get(propName);
    }

    public DSHandle getDeletedBy()
    {
        // Returns null if the item lacks the property. A value of another type throws
        // ClassCastException.
        return (DSHandle)item.getProperties().get("deleted_by");
    }

    public Date getDeletedDate()
    {
        return (Date)item.getProperties().get("deleted_date");
    }

    public long getSize()
    {
        return item.getByteCount();
    }
}
