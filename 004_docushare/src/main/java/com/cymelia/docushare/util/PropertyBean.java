package com.cymelia.docushare.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * Base of the settings beans held as strings: a key never set, or set to null, gives its default;
 * store and load write and read the keys as a properties file.
 */
public abstract class PropertyBean implements Serializable
{
    static final long serialVersionUID = 1L;

    protected final Properties valueMap = new Properties();
    private final String title;

    /**
     * @param title the comment at the top of the stored file
     */
    protected PropertyBean(String title)
    {
        this.title = title;
    }

    protected String get(String key, String def)
    {
        return valueMap.getProperty(key, def);
    }

    protected boolean getBoolean(String key, boolean def)
    {
        return Boolean.valueOf(get(key, String.valueOf(def))).booleanValue();
    }

    protected void set(String key, Object value)
    {
        if (value == null) valueMap.remove(key);
        else valueMap.setProperty(key, String.valueOf(value));
    }

    /**
     * Writes the keys that were set or loaded; defaults are not written.
     */
    public void store(String propertiesFileName) throws IOException
    {
        try (FileOutputStream out = new FileOutputStream(propertiesFileName)) {
            valueMap.store(out, title);
        }
    }

    /**
     * Adds the file's keys to those held, replacing any of the same name.
     */
    public void load(String propertiesFileName) throws IOException
    {
        try (FileInputStream in = new FileInputStream(propertiesFileName)) {
            valueMap.load(in);
        }
    }
}
