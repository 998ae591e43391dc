package com.cymelia.docushare.impl.util;

import org.apache.log4j.Level;

/**
 * A log level, as the services' settings hold it.
 */
public class DSLevel extends Level
{
    static final long serialVersionUID = 1L;

    private DSLevel(Level level)
    {
        super(level.toInt(), level.toString(), level.getSyslogEquivalent());
    }

    /**
     * The level of the name ("DEBUG", "info" …), INFO for a name that is none.
     */
    public static DSLevel toDSLevel(String name)
    {
        return new DSLevel(Level.toLevel(name, Level.INFO));
    }
}
