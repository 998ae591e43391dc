package com.cymelia.docushare.impl.util;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * A log4j logger whose getInstance returns a DSLogger. Loggers are made through log4j's
 * repository, so one name gives one logger.
 */
public class DSLogger extends Logger
{
    private static final LoggerFactory factory = new LoggerFactory() {
        public Logger makeNewLoggerInstance(String name) {
            return new DSLogger(name);
        }
    };

    protected DSLogger(String name)
    {
        super(name);
    }

    public static DSLogger getInstance(String name)
    {
        return (DSLogger)Logger.getLogger(name, factory);
    }

    public static DSLogger getInstance(Class clazz)
    {
        return getInstance(clazz.getName());
    }
}
