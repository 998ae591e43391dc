/*
 * Holds one sort key of a query; DSQuery writes it into XML as a sort element and reads it back.
 */
package com.cymelia.docushare.query;

import java.io.Serializable;

/**
 * Orders query results by a property ("Object.title", "classname" …); order 0 is ascending,
 * 1 descending.
 */
public class DSSortSpec implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String propName;
    private final int order;

    public DSSortSpec(String propName)
    {
        // Without an order the sort is ascending (0).
        this(propName, 0);
    }

    public DSSortSpec(String propName, int order)
    {
        this.propName = propName;
        this.order = order;
    }

    public String getPropName()
    {
        return propName;
    }

    /**
     * Returns the same name as getPropName.
     */
    public String getProperty()
    {
        return propName;
    }

    public int getOrder()
    {
        return order;
    }
}
