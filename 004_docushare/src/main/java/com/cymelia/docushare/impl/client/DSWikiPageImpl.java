package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSWikiPage;

/**
 * A wiki page as a session read it.
 */
public class DSWikiPageImpl extends DSObjectImpl implements DSWikiPage
{
    public DSWikiPageImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }
}
