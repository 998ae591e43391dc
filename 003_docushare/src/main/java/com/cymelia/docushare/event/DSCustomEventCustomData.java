package com.cymelia.docushare.event;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides a way for custom event data to be retrieved the {@link
 * DSCustomEvent}.  An instance of this class can be retrieved for a
 * given event by examining the <code>customData<code> property of the {@link
 * CustomEvent} object.
 * <p>
 * This class provides access to a set of named properties and their values. Each
 * property has a value, which can be obtained by calling the getValue() method
 * with the property's name. The
 * property names currently available can be obtained by calling the
 * getNames() method.
 */

public class DSCustomEventCustomData implements Serializable {

    /**
     * Property names map to values. Being a HashMap, it gives getNames no particular order.
     */
    private Map clientData = null;

    /**
     * Construct empty custom data for a custom event.
     *
     */
    public DSCustomEventCustomData() {
        this.clientData = new HashMap();
    }

    /**
     * Gets the names of all properties in the custom data contained in
     * the <code>CustomEvent</code> object.
     *
     * @return A list of the names of the properties.
     * If
     * no property names are present, a zero-length array is returned.
     */
    public String[] getNames() {
        return (String[]) this.clientData.keySet().toArray(new String[this.clientData.size()]);
    }

    /**
     * Gets the value of the property specified in <code>propertyName</code>.
     *
     * @param propertyName The name of property the value is
     * requested for.
     *
     * @return The value of the property specified.  Returns null if the
     * property specified does not exist in the custom data.
     */
    public Object getValue(String propertyName) {
        return clientData.get(propertyName);
    }

    /**
     * Set the value of a property in the custom data that will be
     * contained in the custom event.  If the property does not exist,
     * it is created.
     *
     * @param propertyName The property name who value is being set or added.
     * @param value The new value for the property that <code>propertyName</code> refers to.
     *
     */
    public void setValue(String propertyName, Object value) {
        // Replaces any earlier value for the name. A null value is stored as given, so getValue
        // cannot tell it apart from a missing name.
        clientData.put(propertyName, value);
    }

}
