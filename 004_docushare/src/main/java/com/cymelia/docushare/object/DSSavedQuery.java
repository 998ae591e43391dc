package com.cymelia.docushare.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;

/**
 * A query kept as an object; its query string is the query's XML (DSSession.parseQueryXML).
 */
public interface DSSavedQuery extends DSObject
{
    public String getQueryString() throws DSException;
}
