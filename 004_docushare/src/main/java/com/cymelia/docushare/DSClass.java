package com.cymelia.docushare;

import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.util.Locale;

/**
 * One object class of a server.
 */
public interface DSClass
{
    /**
     * The class name as the server defines it, before any alias was resolved.
     */
    public String getOriginalClassName();

    public String getName();

    public DSPropDesc[] getPropDescs();

    /**
     * The descriptor of the property (a plain or "Class.name" name); DSException 4 when the class
     * has none.
     */
    public DSPropDesc getPropDesc(String propName) throws DSException;

    /**
     * The label of a menu property's item (the property by its full name).
     */
    public String getMenuDescLabel(String fullPropName, String item, Locale locale) throws DSException;

    /**
     * Empty property values of this class, to fill and hand to a create call.
     */
    public DSProperties createPrototype() throws DSException;
}
