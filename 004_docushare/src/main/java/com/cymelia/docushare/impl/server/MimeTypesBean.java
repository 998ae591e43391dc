package com.cymelia.docushare.impl.server;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's MIME types, in the order of the settings file, by type.
 */
public class MimeTypesBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private final Map<String, MimeType> mimeTypes = new LinkedHashMap<String, MimeType>();

    /**
     * A null array gives no types.
     */
    public MimeTypesBean(MimeType[] mimes)
    {
        if (mimes != null) {
            for (int i = 0; i < mimes.length; i++) mimeTypes.put(mimes[i].getType(), mimes[i]);
        }
    }

    /**
     * One attribute per type: its name the type, its value the MimeType.
     */
    public Attribute[] getAttributes()
    {
        Attribute[] a = new Attribute[mimeTypes.size()];
        int i = 0;
        for (MimeType m : mimeTypes.values()) a[i++] = new Attribute(m.getType(), m);
        return a;
    }
}
