package com.cymelia.docushare;

import com.cymelia.docushare.property.DSPropDesc;

/**
 * One object of a server, with the properties that were read with it.
 */
public interface DSObject
{
    public DSHandle getHandle();

    public DSLoginPrincipal getOwner() throws DSException;

    public DSPropDesc[] getPropDescs() throws DSException;

    /**
     * The value of the named property, read from the server when it wasn't read with the object.
     */
    public Object getPropValue(String name) throws DSException;
}
