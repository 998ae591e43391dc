/*
 * Lets a session change only its user's password. It holds the server and the session info the
 * server handed over, and sends every call through that info's backend session. A RemoteException
 * from the backend becomes a DSException with code 28.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSChangePasswordSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.impl.server.encodeUtility;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * A session that may only change its user's password. Both passwords go to the server encoded;
 * the server checks the old one and the password policy.
 */
public class DSChangePasswordSessionImpl implements DSChangePasswordSession
{
    private final DSServerImpl server;
    private final SessionInfoBean info;

    public DSChangePasswordSessionImpl(DSServerImpl server, SessionInfoBean info)
    {
        this.server = server;
        this.info = info;
    }

    public DSLoginPrincipal getLoginPrincipal() throws DSException
    {
        // Builds a full DSSessionImpl over the same server and info, and an item with an empty
        // property map, so the principal's properties are read from the server only when they are
        // asked for.
        return new DSLoginPrincipalImpl(new DSSessionImpl(server, info),
            new com.cymelia.docushare.db.DbResultItem(info.getPrincipal(), new HashMap()));
    }

    public void changePassword(String oldPassword, String newPassword) throws DSException
    {
        encodeUtility encoder = new encodeUtility();
        try {
            info.getBSession().changePassword(encoder.encodeThis(oldPassword), encoder.encodeThis(newPassword));
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public void close() throws DSException
    {
        try {
            info.getBSession().close();
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }
}
