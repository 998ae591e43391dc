package com.cymelia.docushare.federated;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSServerID;

/**
 * The administrator's calls on a federation.
 */
public interface DSMAdminSession
{
    public void removeFederationMember(DSServerID member) throws DSException;

    /**
     * Ends the federation: the site keeps no moderator and no members.
     */
    public void deleteFederation() throws DSException;
}
