/*
 * Holds a fixed list of property names; the array constructor and getNames each clone the array,
 * so later changes to the caller's or the returned array don't change the set.
 */
package com.cymelia.docushare;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The property names to read with an object. NO_PROPERTIES asks for none.
 */
public class DSSelectSet implements Serializable
{
    static final long serialVersionUID = 1L;

    public static final DSSelectSet NO_PROPERTIES = new DSSelectSet();

    private final String[] names;

    public DSSelectSet()
    {
        this.names = new String[0];
    }

    public DSSelectSet(String name)
    {
        this.names = new String[] { name };
    }

    public DSSelectSet(String[] names)
    {
        this.names = (String[])names.clone();
    }

    public String[] getNames()
    {
        return (String[])names.clone();
    }

    public boolean contains(String name)
    {
        // Matches with equals, so a null name matches only a null entry.
        return Arrays.asList(names).contains(name);
    }

    public int size()
    {
        return names.length;
    }
}
