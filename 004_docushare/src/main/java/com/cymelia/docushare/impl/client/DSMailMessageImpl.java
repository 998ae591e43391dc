/*
 * A document whose attachments are the destinations of its "attachment" links, all of them since
 * the max count is 0.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSMailMessage;

/**
 * A mail message as a session read it.
 */
public class DSMailMessageImpl extends DSDocumentImpl implements DSMailMessage
{
    public DSMailMessageImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }

    public DSObjectIterator getAttachments(DSSelectSet select) throws DSException
    {
        return getDestinations("attachment", 0, select);
    }
}
