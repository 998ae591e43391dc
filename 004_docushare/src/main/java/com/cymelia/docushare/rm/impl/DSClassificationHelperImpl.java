/*
 * Reads and writes named classification presets attached to one object, each a ClassificationData
 * object reached by a "classification" link from mHandle. objects() fetches them all, find picks
 * one by title, and data() turns stored properties back into a DSClassificationData;
 * saveClassificationData does the reverse. Nothing is cached, so every call reads the links from
 * the server as they are at that moment.
 */
package com.cymelia.docushare.rm.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The classification data of one object (or a user's personal presets): ClassificationData
 * objects linked from it by "classification" links, each titled with its name; the values are
 * kept as "name=value" strings, one for each value.
 */
public class DSClassificationHelperImpl implements DSClassificationHelper
{
    /**
     * The properties read for each preset; data() uses only these, so a new stored property must
     * also be added here.
     */
    private static final DSSelectSet DATA = new DSSelectSet(new String[] {
        "title", "rm_location", "rm_record_type", "rm_values", "mail_filing_mode", "retain_all_versions" });

    private final DSSession mSession;
    private final DSHandle mHandle;

    public DSClassificationHelperImpl(DSSession session, DSHandle handle)
    {
        mSession = session;
        mHandle = handle;
    }

    private List<DSObject> objects() throws DSException
    {
        List<DSObject> objects = new ArrayList<DSObject>();
        // Collects every preset in link order; with no links the list is empty, so getAllData
        // returns an empty array.
        DSObjectIterator found = mSession.makeEmptyObject(mHandle).getDestinations("classification", 0, DATA);
        while (found.hasNext()) objects.add(found.nextObject());
        return objects;
    }

    private DSObject find(String name) throws DSException
    {
        // Linear search by exact, case-sensitive title; when several presets share a title the
        // first found wins, and null means there is none.
        for (DSObject o : objects()) {
            if (o.getTitle().equals(name)) return o;
        }
        return null;
    }

    /**
     * Rebuilds a preset from its properties. Each rm_values string is split at its first '=', so
     * "note=a=b" gives name "note" and value "a=b". A name's first value stays a String, a second
     * turns it into a two-element array, and each further one grows the array by one:
     * ["to=a","cc=c","to=b"] gives {to=[a, b], cc=c}, in first-seen order.
     */
    private static DSClassificationData data(DSObject o) throws DSException
    {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        String[] kept = (String[])o.get("rm_values");
        for (int i = 0; kept != null && i < kept.length; i++) {
            int eq = kept[i].indexOf('=');
            String name = kept[i].substring(0, eq);
            String value = kept[i].substring(eq + 1);
            Object old = values.get(name);
            if (old == null) {
                values.put(name, value);
            } else if (old instanceof String) {
                values.put(name, new String[] { (String)old, value });
            } else {
                String[] more = Arrays.copyOf((String[])old, ((String[])old).length + 1);
                more[more.length - 1] = value;
                values.put(name, more);
            }
        }
        // A missing filing mode reads as 1, and retain_all_versions counts as true only when
        // stored as Boolean.TRUE, so null reads as false.
        Integer mode = (Integer)o.get("mail_filing_mode");
        return new DSClassificationData(o.getTitle(), new DSRMComponentID((String)o.get("rm_location")),
            new DSRMRecordType((String)o.get("rm_record_type")), values, mode == null ? 1 : mode.intValue(),
            Boolean.TRUE.equals(o.get("retain_all_versions")));
    }

    public DSClassificationData[] getAllData() throws DSException
    {
        List<DSObject> objects = objects();
        DSClassificationData[] all = new DSClassificationData[objects.size()];
        for (int i = 0; i < all.length; i++) all[i] = data(objects.get(i));
        return all;
    }

    public DSClassificationData getData(String name) throws DSException
    {
        DSObject o = find(name);
        return o == null ? null : data(o);
    }

    /**
     * Scans all presets and keeps those whose location and record type both equal the given ones
     * by id string; no match gives an empty array, not null.
     */
    public DSClassificationData[] getDataByID(DSRMComponentID location, DSRMRecordType recordType)
        throws DSException
    {
        List<DSClassificationData> found = new ArrayList<DSClassificationData>();
        DSClassificationData[] all = getAllData();
        for (int i = 0; i < all.length; i++) {
            if (all[i].getComponentID().equals(location) && all[i].getRecordType().equals(recordType)) {
                found.add(all[i]);
            }
        }
        return found.toArray(new DSClassificationData[found.size()]);
    }

    public void saveClassificationData(DSClassificationData data, String name, boolean replace)
        throws DSException
    {
        // Flattens the properties into "name=value" strings, the reverse of data(): an array value
        // adds one string per element, any other value adds one string, and null values or
        // elements are dropped, so {to=[a, b]} stores "to=a" and "to=b".
        List<String> values = new ArrayList<String>();
        if (data.getProperties() != null) {
            for (Object o : data.getProperties().entrySet()) {
                Map.Entry e = (Map.Entry)o;
                Object[] v = e.getValue() instanceof Object[] ? (Object[])e.getValue() : new Object[] { e.getValue() };
                for (int i = 0; i < v.length; i++) {
                    if (v[i] != null) values.add(e.getKey() + "=" + v[i]);
                }
            }
        }
        DSProperties p = mSession.getDSClass("ClassificationData").createPrototype();
        p.setPropValue("title", name);
        p.setPropValue("rm_location", data.getComponentID().toString());
        p.setPropValue("rm_record_type", data.getRecordType().toString());
        p.setPropValue("rm_values", values.toArray(new String[values.size()]));
        p.setPropValue("mail_filing_mode", Integer.valueOf(data.getMailMessageFilingMode()));
        p.setPropValue("retain_all_versions", Boolean.valueOf(data.getRetainAllVersions()));
        // A new name creates a preset linked from the handle. An existing name is overwritten only
        // with replace; otherwise the stored preset is left unchanged and no error is raised.
        DSObject old = find(name);
        if (old == null) {
            mSession.createObject(p, "classification", mSession.makeEmptyObject(mHandle), null, null);
        } else if (replace) {
            // Copies every prototype value onto the existing object before a single save, so the
            // preset keeps its handle.
            for (Map.Entry<String, Object> e : p.getValues().entrySet()) old.set(e.getKey(), e.getValue());
            old.save();
        }
    }

    public void destroyClassificationData(String name) throws DSException
    {
        DSObject o = find(name);
        // An unknown name is an error here, unlike getData, which returns null for it.
        if (o == null) throw new DSException(3, "No classification data " + name + " for " + mHandle);
        mSession.expungeObjects(new DSHandle[] { o.getHandle() });
    }
}
