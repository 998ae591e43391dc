/*
 * Serializable name-value pair whose name is fixed at construction and whose value can be replaced
 * later through setValue.
 */
package com.cymelia.docushare.impl.server;

import java.io.Serializable;

/**
 * A named value of a settings bean.
 */
public class Attribute implements Serializable
{
    /**
     * A fixed serial version lets stored forms stay readable while the fields keep their types.
     */
    static final long serialVersionUID = 1L;

    private final String name;
    private Object value;

    public Attribute(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }
}
