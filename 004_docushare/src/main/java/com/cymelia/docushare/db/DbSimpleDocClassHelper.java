package com.cymelia.docushare.db;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps class aliases to the real class they stand for; a name that is no alias is its own real
 * name.
 */
public class DbSimpleDocClassHelper implements Serializable
{
    static final long serialVersionUID = 1L;

    private final Map<String, String> aliases;

    public DbSimpleDocClassHelper(Map<String, String> aliases)
    {
        this.aliases = new HashMap<String, String>(aliases);
    }

    public String getRealClassName(String className)
    {
        String real = aliases.get(className);
        return real == null ? className : real;
    }
}
