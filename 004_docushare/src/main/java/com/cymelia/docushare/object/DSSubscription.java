package com.cymelia.docushare.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

/**
 * A subscription (content rule) on an object, its publisher.
 */
public interface DSSubscription extends DSObject
{
    /**
     * The object the subscription is on.
     */
    public DSObject getPublisher(DSSelectSet select) throws DSException;

    /**
     * The subscription's values as a prototype, to create a copy of it.
     */
    public DSProperties toProperties() throws DSException;

    /**
     * Sets a property that this object holds beyond its class's, with its value, for the next
     * save; without replace, one that the object already holds gives DSException 4.
     */
    public void addInstanceProperty(DSPropDesc propDesc, Object value, boolean replace) throws DSException;
}
