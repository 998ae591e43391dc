/*
 * Exposes one link type as the server described it: its name, the classes at each end, and whether
 * it is a containment link, each read straight from the description.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.property.DSLinkDesc;

/**
 * One link type of a server.
 */
public class DSLinkDescImpl implements DSLinkDesc
{
    private final DSServerImpl server;
    private final DbLinkDesc desc;

    public DSLinkDescImpl(DSServerImpl server, DbLinkDesc desc)
    {
        this.server = server;
        this.desc = desc;
    }

    public String getLinkType()
    {
        return desc.linkType;
    }

    public String getSourceClassName()
    {
        return desc.sourceClassName;
    }

    public String getDestinationClassName()
    {
        return desc.destinationClassName;
    }

    public boolean isContainment()
    {
        return desc.containment;
    }
}
