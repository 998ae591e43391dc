/*
 * Answers federation questions for one session. The moderator and member sites come from its
 * DSServerImpl, and other servers are reached through DSFactory. Sessions opened on other servers
 * are kept per server ID, under this object's lock, and closed together by close. The home
 * server's session is the wrapped one and is never closed here.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.federated.DSMAdminSession;
import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.federated.DSSiteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The federation as one session sees it: the federation that its server keeps (moderator and
 * member sites), reached through DSFactory.
 */
public class DSMSessionImpl implements DSMSession, DSMAdminSession
{
    private final DSSessionImpl session;
    private final Map<DSServerID, DSSession> opened = new HashMap<DSServerID, DSSession>();

    DSMSessionImpl(DSSessionImpl session)
    {
        this.session = session;
    }

    private boolean isHome(DSServerID serverID) throws DSException
    {
        return serverID.equals(session.getServer().getID());
    }

    public DSServerID getModeratorID() throws DSException
    {
        return session.getServerImpl().getModeratorID();
    }

    public boolean isModerator(DSServerID serverID) throws DSException
    {
        return serverID.equals(getModeratorID());
    }

    public DSServer getServer(DSServerID serverID) throws DSException
    {
        // The home server is returned as it is rather than created anew through DSFactory.
        return isHome(serverID) ? session.getServer() : DSFactory.createServer(serverID);
    }

    public synchronized DSSession getSession(DSServerID serverID) throws DSException
    {
        // The home session is not stored, so close leaves it open.
        if (isHome(serverID)) return session;
        DSSession s = opened.get(serverID);
        if (s == null) {
            s = getServer(serverID).createSession();
            opened.put(serverID, s);
        }
        return s;
    }

    public DSServerID[] getFederationMembers(int state, boolean includeHome) throws DSException
    {
        DSSiteInfo[] sites = session.getServerImpl().getMemberSites();
        List<DSServerID> members = new ArrayList<DSServerID>();
        if (includeHome) members.add(session.getServer().getID());
        for (int i = 0; i < sites.length; i++) {
            // With state 1, a site is kept only if creating its server and reading its ID both
            // succeed; any other state keeps every site. The home server, when asked for, comes
            // first and is not checked.
            if (state == 1) {
                try {
                    DSFactory.createServer(sites[i].getServerID()).getID();
                } catch (DSException e) {
                    continue;
                }
            }
            members.add(sites[i].getServerID());
        }
        return members.toArray(new DSServerID[members.size()]);
    }

    public DSMAdminSession getAdminSession() throws DSException
    {
        // The result is dropped. A DSException from this call propagates; otherwise this object,
        // which also implements DSMAdminSession, is returned.
        session.getAdminSession();
        return this;
    }

    public void removeFederationMember(DSServerID member) throws DSException
    {
        session.getServerImpl().removeForeignMemberSite(member.toString());
    }

    public void deleteFederation() throws DSException
    {
        session.getServerImpl().deleteFederation();
    }

    public synchronized void close() throws DSException
    {
        // If one close throws, the remaining sessions stay open and the map keeps them all.
        for (DSSession s : opened.values()) s.close();
        opened.clear();
    }
}
