package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;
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
        DSHandle version = session.addVersion(getHandle(), versionPrototype, renditionPrototype, content, null, null);
        item.getProperties().put("preferred_version", version);
        return version;
    }

    public DSObjectIterator getVersions(DSSelectSet select) throws DSException
    {
        return getDestinations("version", 0, select);
    }

    public DSVersion getPreferredVersion(DSSelectSet select) throws DSException
    {
        DSHandle preferred = (DSHandle)get("preferred_version");
        return preferred == null ? null : (DSVersion)session.getObject(preferred, select);
    }

    public DSContentElement[] getContentElements() throws DSException
    {
        DSVersion v = getPreferredVersion(DSSelectSet.NO_PROPERTIES);
        return v == null ? new DSContentElement[0] : v.getContentElements();
    }

    public String getOriginalFileName() throws DSException
    {
        DSContentElement[] files = getContentElements();
        return files.length == 0 ? null : files[0].getPreferredFileName();
    }
}
