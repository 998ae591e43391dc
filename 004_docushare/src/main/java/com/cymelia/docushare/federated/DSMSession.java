package com.cymelia.docushare.federated;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;

/**
 * A session over the sites of a federation: the home site's session and sessions on the member
 * sites.
 */
public interface DSMSession
{
    /**
     * The moderator site of the federation, or null when the site is in none.
     */
    public DSServerID getModeratorID() throws DSException;

    public boolean isModerator(DSServerID serverID) throws DSException;

    public DSServer getServer(DSServerID serverID) throws DSException;

    /**
     * The home session for the home site; a guest session on a member site.
     */
    public DSSession getSession(DSServerID serverID) throws DSException;

    /**
     * The member sites: state 0 all of them, 1 those that answer; with includeHome, the home site
     * as well.
     */
    public DSServerID[] getFederationMembers(int state, boolean includeHome) throws DSException;

    public DSMAdminSession getAdminSession() throws DSException;

    /**
     * Closes the sessions opened on member sites.
     */
    public void close() throws DSException;
}
