package com.cymelia.docushare;

import com.cymelia.docushare.property.DSProperties;

/**
 * One object class of a server.
 */
public interface DSClass
{
    /**
     * The class name as the server defines it, before any alias was resolved.
     */
    public String getOriginalClassName();

    /**
     * Empty property values of this class, to fill and hand to a create call.
     */
    public DSProperties createPrototype() throws DSException;
}
