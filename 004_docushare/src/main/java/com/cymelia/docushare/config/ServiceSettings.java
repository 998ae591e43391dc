package com.cymelia.docushare.config;

import com.cymelia.docushare.impl.util.DSLogger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.function.Function;

import org.apache.log4j.Level;

/**
 * The settings bean of a service that the server runs, for any key: kept serialized in a file of
 * the config folder, its log level given to the service's logger.
 */
public class ServiceSettings implements IConfigurable
{
    private final String file;
    private final String loggerName;
    private final Function<Object, String> logLevel;
    private Object bean;

    /**
     * The bean saved in the file, or the defaults when there is none yet; logLevel reads a bean's
     * log level.
     */
    public ServiceSettings(String file, Serializable defaults, String loggerName, Function<Object, String> logLevel)
        throws IOException, ClassNotFoundException
    {
        this.file = file;
        this.loggerName = loggerName;
        this.logLevel = logLevel;
        bean = defaults;
        if (new java.io.File(file).isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                bean = in.readObject();
            }
        }
        apply();
    }

    private void apply()
    {
        DSLogger.getInstance(loggerName).setLevel(Level.toLevel(logLevel.apply(bean), Level.INFO));
    }

    public synchronized Object getConfig(Object key)
    {
        return bean;
    }

    public synchronized void setConfig(Object value, Object key) throws IOException
    {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        }
        bean = value;
        apply();
    }

    public boolean canTestConfig(Object key)
    {
        return true;
    }

    /**
     * Settings pass when they are of the bean's class.
     */
    public boolean testConfig(Object value, Object key)
    {
        return value != null && value.getClass() == bean.getClass();
    }
}
