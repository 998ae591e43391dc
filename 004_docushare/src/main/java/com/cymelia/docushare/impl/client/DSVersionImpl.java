/*
 * Client-side document version that reaches its content through its rendition links.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSVersion;

/**
 * A version of a document as a session read it.
 */
public class DSVersionImpl extends DSObjectImpl implements DSVersion
{
    public DSVersionImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }

    public DSContentElement[] getContentElements() throws DSException
    {
        DSHandle[] renditions = session.getLinks(getHandle(), "rendition", true);
        // Only the first rendition's content is returned. No rendition gives an empty array rather
        // than null.
        return renditions.length == 0 ? new DSContentElement[0] : session.getContent(renditions[0]);
    }
}
