package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.db.DbResultItem;

/**
 * A user or group as a session read it.
 */
public class DSLoginPrincipalImpl extends DSObjectImpl implements DSLoginPrincipal
{
    public DSLoginPrincipalImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }
}
