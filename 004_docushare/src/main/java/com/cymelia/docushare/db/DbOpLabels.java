/*
 * Keeps one access operation's label and help text, both fixed by the constructor and read back
 * through the two getters.
 */
package com.cymelia.docushare.db;

import java.io.Serializable;

/**
 * An access operation's label and help text in one locale.
 */
public class DbOpLabels implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String opLabel;
    private final String opHelp;

    /**
     * Stores both strings as given, without checks, so either may be null.
     */
    public DbOpLabels(String opLabel, String opHelp)
    {
        this.opLabel = opLabel;
        this.opHelp = opHelp;
    }

    public String getOpLabel()
    {
        return opLabel;
    }

    public String getOpHelp()
    {
        return opHelp;
    }
}
