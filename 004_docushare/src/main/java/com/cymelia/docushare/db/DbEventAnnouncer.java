/*
 * Contract for announcing backend events for ACL changes, owner reassignment, deletes and property
 * changes, and for emitting them through a BackendEventBatchMaker. announceForDelete and both emit
 * methods take the batch maker, and every method may throw DSException.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.server.BackendEventBatchMaker;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Map;

public interface DbEventAnnouncer
{
    public void announceForACLChange(DSHandle[] eventItems, DbConnection.LinkACLChangeReport[] changeInfo) throws DSException;

    public void announceForReassignOwner(DSHandle[] eventItems) throws DSException;

    public void announceForDelete(DSHandle[] eventItems, DbResultIterator eventItemIter, BackendEventBatchMaker batchMaker) throws DSException;

    public void announceForPropChange(DSHandle eventItem, Map propObj, DSPropDesc[] instanceDescs) throws DSException;

    public void emitEvents(BackendEventBatchMaker batchMaker) throws DSException;

    public void emitAndBlock(BackendEventBatchMaker batchMaker) throws DSException;
}
