/*
 * Pairs a member site's server ID with its site name in a serializable value with final fields.
 * BackendServer returns arrays of these and takes one when adding a foreign member site.
 */
package com.cymelia.docushare.federated;

import com.cymelia.docushare.DSServerID;

import java.io.Serializable;

/**
 * One member site of a federation: its server and its name.
 */
public class DSSiteInfo implements Serializable
{
    static final long serialVersionUID = 1L;

    private final DSServerID serverID;
    private final String siteName;

    /**
     * Neither argument is checked, so a null passes straight through to the getters.
     */
    public DSSiteInfo(DSServerID serverID, String siteName)
    {
        this.serverID = serverID;
        this.siteName = siteName;
    }

    public DSServerID getServerID()
    {
        return serverID;
    }

    public String getSiteName()
    {
        return siteName;
    }
}
