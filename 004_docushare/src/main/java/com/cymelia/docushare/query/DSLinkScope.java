package com.cymelia.docushare.query;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

/**
 * Limits a query to the destinations of one object's links of one type.
 */
public class DSLinkScope implements Serializable
{
    static final long serialVersionUID = 1L;

    private final DSHandle source;
    private final String linkType;

    public DSLinkScope(DSHandle source, String linkType)
    {
        this.source = source;
        this.linkType = linkType;
    }

    public DSHandle getSource()
    {
        return source;
    }

    public String getLinkType()
    {
        return linkType;
    }
}
