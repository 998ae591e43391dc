package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSProperties;

/**
 * A document as a session read it.
 */
public class DSDocumentImpl extends DSObjectImpl implements DSDocument
{
    public DSDocumentImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }

    public DSHandle addVersion(DSProperties versionPrototype, DSProperties renditionPrototype,
                               DSContentElement[] content)
        throws DSException
    {
        return session.addVersion(getHandle(), versionPrototype, renditionPrototype, content, null, null);
    }
}
