/*
 * Client-side subscription object. It finds its publisher through the subscription link and copies
 * its own values into a fresh prototype of its class. It also lets a caller add instance
 * properties, which wait in a map until save. save first registers the waiting descriptors with
 * the server and empties the map. It then reloads the item's instance descriptors, so later
 * duplicate checks see them, and only after that saves the values through the superclass.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.impl.DbSelectSetFH;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A subscription as a session read it; its publisher is the source of its subscription link.
 */
public class DSSubscriptionImpl extends DSObjectImpl implements DSSubscription
{
    /**
     * Names that toProperties skips, so a copied property set never carries this object's owner or
     * dates.
     */
    private static final List<String> SET_BY_SERVER = Arrays.asList(new String[] {
        "owner", "create_date", "modified_date" });

    // instance properties added since the last save
    private final Map<String, DSPropDesc> added = new LinkedHashMap<String, DSPropDesc>();

    public DSSubscriptionImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }

    public DSObject getPublisher(DSSelectSet select) throws DSException
    {
        // The publishers are the sources of this object's subscription links, read with the
        // caller's select set.
        DSObjectIterator publishers = getSources("subscription", false, select);
        // Only the first source is used; with no such link the result is null rather than an
        // exception.
        return publishers.hasNext() ? publishers.nextObject() : null;
    }

    /**
     * The class's properties with this object's values, leaving out those the server sets.
     */
    public DSProperties toProperties() throws DSException
    {
        // The names come from a new prototype of the class, not from this object, so only
        // properties that prototype lists are copied.
        DSProperties props = getDSClass().createPrototype();
        String[] names = props.getPropNames();
        for (int i = 0; i < names.length; i++) {
            // Each value comes from get on this object; the prototype's own value stays for the
            // skipped names.
            if (!SET_BY_SERVER.contains(names[i])) props.setPropValue(names[i], get(names[i]));
        }
        return props;
    }

    public void addInstanceProperty(DSPropDesc propDesc, Object value, boolean replace) throws DSException
    {
        String name = propDesc.getName();
        // Without replace, a name already waiting in the map or already among the item's instance
        // descriptors is refused with error 4. With replace, the map entry of that name is simply
        // overwritten.
        if (!replace && (added.containsKey(name) || holds(name))) {
            throw new DSException(4, getHandle() + " already holds the property " + name);
        }
        // The value is set at once, but the descriptor reaches the server only when save runs.
        added.put(name, propDesc);
        set(name, value);
    }

    private boolean holds(String name)
    {
        // Only instance descriptors are searched, not the class's properties; a null array counts
        // as holding none.
        DSPropDesc[] own = item.getInstancePropDescs();
        for (int i = 0; own != null && i < own.length; i++) {
            if (own[i].getName().equals(name)) return true;
        }
        return false;
    }

    /**
     * Adds the instance properties to the object's on the server, then saves the values.
     */
    public void save() throws DSException
    {
        // With nothing added since the last save, the server call and the reload are skipped and
        // only the values are saved.
        if (!added.isEmpty()) {
            try {
                // Descriptors are sent in the order they were added. A RemoteException becomes
                // DSException 28 and leaves the map filled, so a later save sends them again.
                session.getbsession().addInstanceProperties(getHandle(),
                    added.values().toArray(new DSPropDesc[added.size()]));
            } catch (RemoteException e) {
                throw new DSException(28, e);
            }
            // The map is emptied only after the server accepted the descriptors.
            added.clear();
            // The item is reloaded with empty select sets just to refresh its instance
            // descriptors, so holds sees the new ones from now on.
            item.setInstancePropDescs(session.loadItems(new DSHandle[] { getHandle() },
                new DbSelectSetFH(new DSSelectSet(), new DSSelectSet(), false))[0].getInstancePropDescs());
        }
        // Values are saved last, once every property they may use exists on the server.
        super.save();
    }
}
