package com.cymelia.docushare.rm;

import java.io.Serializable;

/**
 * A location a user keeps under a name of their own.
 */
public class DSFavoriteComponent implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String name;
    private final DSRMComponentID location;

    public DSFavoriteComponent(String name, DSRMComponentID location)
    {
        this.name = name;
        this.location = location;
    }

    public String getName()
    {
        return name;
    }

    public DSRMComponentID getLocation()
    {
        return location;
    }
}
