package com.cymelia.docushare.query;

import java.io.Serializable;

/**
 * A condition of a query: a property that matches a value, or several conditions joined (see
 * DSLogicalExp). DSQuery makes them.
 */
public class DSQueryExp implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String propName;
    private final String pattern;

    DSQueryExp(String propName, String pattern)
    {
        this.propName = propName;
        this.pattern = pattern;
    }

    /**
     * The property, possibly qualified by a class as in "User.username".
     */
    public String getPropName()
    {
        return propName;
    }

    /**
     * The value to match, ignoring case; '*' stands for any run of characters.
     */
    public String getPattern()
    {
        return pattern;
    }
}
