package com.cymelia.docushare;

import java.io.Serializable;

/**
 * Objects linked by the link types to read with an object, with their own select set; the
 * direction is 1 (or true) for destinations, 0 (false) for sources.
 */
public class DSSelectLinkInfo implements Serializable
{
    static final long serialVersionUID = 1L;

    public final String[] linkTypes;
    public final int direction;
    public final DSCompoundSelectSet select;

    public DSSelectLinkInfo(String[] linkTypes, int direction, DSCompoundSelectSet select)
    {
        this.linkTypes = linkTypes;
        this.direction = direction;
        this.select = select;
    }

    public DSSelectLinkInfo(String[] linkTypes, boolean destinations, DSCompoundSelectSet select)
    {
        this(linkTypes, destinations ? 1 : 0, select);
    }
}
