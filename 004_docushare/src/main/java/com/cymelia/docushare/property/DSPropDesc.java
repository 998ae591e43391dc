package com.cymelia.docushare.property;

import java.util.Locale;

/**
 * Describes one property of a class. Types: 1 integer, 2 float, 3 boolean, 4 date, 20 menu,
 * 21 string, 0 handle.
 */
public interface DSPropDesc
{
    public String getName();

    /**
     * "Class.name", with the class that declares the property.
     */
    public String getFullName();

    public String getPropLabel(Locale locale);

    public int getType();

    public boolean isRequired();

    public boolean isMultiValued();

    /**
     * Whether the property belongs to one object rather than to its class.
     */
    public boolean isInstanceProperty();

    /**
     * For a menu, whether its items keep the order they were defined in.
     */
    public boolean useDefinedOrder();
}
