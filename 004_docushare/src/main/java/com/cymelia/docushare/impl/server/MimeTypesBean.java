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
     * The type by its name, or null.
     */
    public MimeType getMimeType(String type)
    {
        return mimeTypes.get(type);
    }

    public void addMimeType(MimeType mime)
    {
        mimeTypes.put(mime.getType(), mime);
    }

    /**
     * Replaces the type of the same name in its place.
     */
    public void editMimeType(MimeType mime)
    {
        mimeTypes.replace(mime.getType(), mime);
    }

    public void removeMimeType(MimeType mime)
    {
        mimeTypes.remove(mime.getType());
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
