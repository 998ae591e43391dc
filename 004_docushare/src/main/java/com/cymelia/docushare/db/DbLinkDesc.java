package com.cymelia.docushare.db;

import java.io.Serializable;

/**
 * One link type: its name, the classes it runs from and to, and whether it is a containment
 * (a parent holding children).
 */
public class DbLinkDesc implements Serializable
{
    static final long serialVersionUID = 1L;

    public String linkType;
    public String sourceClassName;
    public String destinationClassName;
    public boolean containment;

    public DbLinkDesc(String linkType, String sourceClassName, String destinationClassName,
                      boolean containment)
    {
        this.linkType = linkType;
        this.sourceClassName = sourceClassName;
        this.destinationClassName = destinationClassName;
        this.containment = containment;
    }
}
