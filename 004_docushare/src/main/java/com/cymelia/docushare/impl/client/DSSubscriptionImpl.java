package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.util.Arrays;
import java.util.List;

/**
 * A subscription as a session read it; its publisher is the source of its subscription link.
 */
public class DSSubscriptionImpl extends DSObjectImpl implements DSSubscription
{
    private static final List<String> SET_BY_SERVER = Arrays.asList(new String[] {
        "owner", "create_date", "modified_date" });

    public DSSubscriptionImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }

    public DSObject getPublisher(DSSelectSet select) throws DSException
    {
        DSObjectIterator publishers = getSources("subscription", false, select);
        return publishers.hasNext() ? publishers.nextObject() : null;
    }

    /**
     * The class's properties with this object's values, leaving out those the server sets.
     */
    public DSProperties toProperties() throws DSException
    {
        DSProperties props = getDSClass().createPrototype();
        String[] names = props.getPropNames();
        for (int i = 0; i < names.length; i++) {
            if (!SET_BY_SERVER.contains(names[i])) props.setPropValue(names[i], get(names[i]));
        }
        return props;
    }

    public void addInstanceProperty(DSPropDesc propDesc, Object value, boolean replace) throws DSException
    {
        set(propDesc.getName(), value);
    }
}
