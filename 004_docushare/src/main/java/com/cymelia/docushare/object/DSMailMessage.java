package com.cymelia.docushare.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

/**
 * A mail message kept as a document; its attachments are documents linked to it.
 */
public interface DSMailMessage extends DSDocument
{
    public DSObjectIterator getAttachments(DSSelectSet select) throws DSException;
}
