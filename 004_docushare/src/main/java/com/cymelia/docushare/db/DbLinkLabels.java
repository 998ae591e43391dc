package com.cymelia.docushare.db;

import java.io.Serializable;

/**
 * A link type's labels and help texts in one locale: the link's name, and the labels seen from
 * its source and from its destination.
 */
public class DbLinkLabels implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String linkName;
    private final String sourceLabel;
    private final String destinationLabel;
    private final String sourceHelp;
    private final String destinationHelp;

    public DbLinkLabels(String linkName, String sourceLabel, String destinationLabel,
                        String sourceHelp, String destinationHelp)
    {
        this.linkName = linkName;
        this.sourceLabel = sourceLabel;
        this.destinationLabel = destinationLabel;
        this.sourceHelp = sourceHelp;
        this.destinationHelp = destinationHelp;
    }

    public String getLinkName()
    {
        return linkName;
    }

    public String getLinkSourceLabel()
    {
        return sourceLabel;
    }

    public String getLinkDestinationLabel()
    {
        return destinationLabel;
    }

    public String getLinkSourceHelp()
    {
        return sourceHelp;
    }

    public String getLinkDestinationHelp()
    {
        return destinationHelp;
    }
}
