package com.cymelia.docushare.property;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Property values for an object of one class, made by DSClass.createPrototype and handed to a
 * create call. Only the class's own properties may be set.
 */
public class DSProperties implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String className;
    private final Map<String, DSPropDesc> descs = new LinkedHashMap<String, DSPropDesc>();
    private final Map<String, Object> values = new HashMap<String, Object>();

    public DSProperties(String className, DSPropDesc[] propDescs)
    {
        this.className = className;
        for (int i = 0; i < propDescs.length; i++) {
            descs.put(propDescs[i].getName(), propDescs[i]);
        }
    }

    public String getDSClassName()
    {
        return className;
    }

    /**
     * The names of the class's properties.
     */
    public String[] getPropNames()
    {
        return descs.keySet().toArray(new String[descs.size()]);
    }

    public DSPropDesc getPropDesc(String name) throws DSException
    {
        DSPropDesc d = descs.get(name);
        if (d == null) throw new DSException(4, "No property " + name + " in class " + className);
        return d;
    }

    /**
     * The value set, or null.
     */
    public Object getPropValue(String name) throws DSException
    {
        getPropDesc(name);
        return values.get(name);
    }

    /**
     * Sets a value; null clears it. A name that is no property of the class gives DSException 4.
     */
    public void setPropValue(String name, Object value) throws DSException
    {
        getPropDesc(name);
        if (value == null) values.remove(name);
        else values.put(name, value);
    }

    /**
     * The values set, by property name.
     */
    public Map<String, Object> getValues()
    {
        return new HashMap<String, Object>(values);
    }
}
