package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbResultItem;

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
}
