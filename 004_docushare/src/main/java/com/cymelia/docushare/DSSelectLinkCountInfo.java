package com.cymelia.docushare;

import java.io.Serializable;

/**
 * A count of links of the type to read with an object: of its sources or of its destinations,
 * of all or of the readable ones.
 */
public class DSSelectLinkCountInfo implements Serializable
{
    static final long serialVersionUID = 1L;

    public final String linkType;
    public final boolean sources;
    public final boolean readableOnly;

    public DSSelectLinkCountInfo(String linkType, boolean sources, boolean readableOnly)
    {
        this.linkType = linkType;
        this.sources = sources;
        this.readableOnly = readableOnly;
    }
}
