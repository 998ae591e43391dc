package com.cymelia.docushare.query;

import java.io.Serializable;

/**
 * Limits a query to objects whose "space" property is one of the names; a blank name stands
 * for objects in no space.
 */
public class DSSpaceScope implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String[] spaces;

    public DSSpaceScope(String[] spaces)
    {
        this.spaces = (String[])spaces.clone();
    }

    public String[] getSpaces()
    {
        return (String[])spaces.clone();
    }
}
