/*
 * Declares server objects as records and links records to one another. declareDocument and
 * declareObject only choose which objects and versions a record holds; both then call declare,
 * which creates the Record and marks each held object with its handle. Records are addressed by
 * their handle's string form, which getSuccessorChain and link turn back into a DSHandle.
 * Successor chains and related records are plain links; a chain is walked back to its oldest
 * record and then forward.
 */
package com.cymelia.docushare.rm.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMIterator;
import com.cymelia.docushare.rm.DSRMObject;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.rm.DSRMSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The records side of a session, kept as objects of the server: a declaration makes a Record
 * (location, record type, the objects and versions it holds) and marks those objects with
 * isRecord and the record's handle in rm_instance_handle; a record's handle string is its rm
 * instance handle, and successors are recordSuccessor links between records.
 */
public class DSRMSessionImpl implements DSRMSession
{
    /**
     * Only the title is needed, both for walking chains and for a record's default title.
     */
    private static final DSSelectSet TITLE = new DSSelectSet("title");

    private final DSSession mSession;

    public DSRMSessionImpl(DSSession session)
    {
        mSession = session;
    }

    public DSClassificationHelper makeClassificationHelper(DSHandle handle) throws DSException
    {
        return new DSClassificationHelperImpl(mSession, handle);
    }

    public String declareDocument(DSHandle handle, DSRMComponentID location, DSRMRecordType recordType,
                                  Map properties, boolean trimVersions)
        throws DSException
    {
        // With trimVersions the record holds just the preferred version, otherwise every version
        // reached by a "version" link; the document itself is the only held object.
        DSObject doc = mSession.getObject(handle, new DSSelectSet("preferred_version"));
        DSHandle[] versions = trimVersions ? new DSHandle[] { (DSHandle)doc.get("preferred_version") }
            : handles(doc.getDestinations("version", 0, DSSelectSet.NO_PROPERTIES));
        return declare(handle, location, recordType, properties, new DSHandle[] { handle }, versions);
    }

    public String declareObject(DSHandle handle, DSRMComponentID location, DSRMRecordType recordType,
                                Map properties, boolean withChildren)
        throws DSException
    {
        // The object comes first, followed by its attachments when withChildren is set; records
        // made here hold no versions.
        List<DSHandle> objects = new ArrayList<DSHandle>();
        objects.add(handle);
        if (withChildren) {
            objects.addAll(Arrays.asList(handles(mSession.makeEmptyObject(handle)
                .getDestinations("attachment", 0, DSSelectSet.NO_PROPERTIES))));
        }
        return declare(handle, location, recordType, properties,
            objects.toArray(new DSHandle[objects.size()]), new DSHandle[0]);
    }

    /**
     * Makes the record, titled by the "title" value or else the object's title, with the values
     * that are properties of a record, and marks the objects it holds.
     */
    private String declare(DSHandle handle, DSRMComponentID location, DSRMRecordType recordType,
                           Map properties, DSHandle[] objects, DSHandle[] versions)
        throws DSException
    {
        // Caller properties go on first, and location, record type, objects and versions are set
        // after them, so same-named caller values for those are replaced.
        DSProperties record = mSession.getDSClass("Record").createPrototype();
        if (properties != null) {
            for (Object o : properties.entrySet()) {
                Map.Entry e = (Map.Entry)o;
                record.setPropValue((String)e.getKey(), e.getValue());
            }
        }
        // A missing or empty title falls back to the first object's own title.
        if (record.getPropValue("title") == null || record.getPropValue("title").toString().isEmpty()) {
            record.setPropValue("title", mSession.getObject(handle, TITLE).getTitle());
        }
        record.setPropValue("rm_location", location.toString());
        record.setPropValue("rm_record_type", recordType.toString());
        record.setPropValue("record_objects", objects);
        record.setPropValue("record_versions", versions);
        // The new record's handle string is both the return value and the mark written on each
        // held object.
        String id = mSession.createObject(record, null, null, null, null).toString();
        // Each held object gets isRecord true and the record id appended. An object that is
        // already a record keeps its earlier ids, so one held by R1 and declared again into R2
        // ends with [R1, R2]; any other object starts a fresh list holding only the new id.
        for (int i = 0; i < objects.length; i++) {
            DSObject object = mSession.getObject(objects[i],
                new DSSelectSet(new String[] { "isRecord", "rm_instance_handle" }));
            List<String> ids = new ArrayList<String>();
            String[] old = (String[])object.get("rm_instance_handle");
            // before its first declaration, rm_instance_handle names the predecessor's record
            if (object.getIsRecord() && old != null) ids.addAll(Arrays.asList(old));
            ids.add(id);
            object.set("isRecord", Boolean.TRUE);
            object.set("rm_instance_handle", ids.toArray(new String[ids.size()]));
            object.save();
        }
        return id;
    }

    /**
     * Drains the iterator into an array of handles in iteration order; an empty iterator gives an
     * empty array.
     */
    private static DSHandle[] handles(DSObjectIterator objects) throws DSException
    {
        List<DSHandle> handles = new ArrayList<DSHandle>();
        while (objects.hasNext()) handles.add(objects.nextObject().getHandle());
        return handles.toArray(new DSHandle[handles.size()]);
    }

    /**
     * Starts at the given record and repeatedly moves to the first source of an incoming
     * recordSuccessor link; the loop ends at a record with none, the oldest one.
     */
    public DSRMIterator getSuccessorChain(String rmInstanceHandle) throws DSException
    {
        DSObject record = mSession.getObject(new DSHandle(rmInstanceHandle), TITLE);
        for (DSObjectIterator back; (back = record.getSources("recordSuccessor", true, TITLE)).hasNext(); ) {
            record = back.nextObject();
        }
        // Then follows the first outgoing recordSuccessor link forward, copying each record's
        // handle and title into a fixed DSRMObject; a record with no links gives a chain of one.
        final List<DSRMObject> chain = new ArrayList<DSRMObject>();
        while (record != null) {
            final String id = record.getHandle().toString();
            final String name = record.getTitle();
            chain.add(new DSRMObject() {
                public String get_rm_instance_handle() {
                    return id;
                }

                public String getDisplayName() {
                    return name;
                }
            });
            DSObjectIterator next = record.getDestinations("recordSuccessor", 1, TITLE);
            record = next.hasNext() ? next.nextObject() : null;
        }
        // The chain is built in full before returning, so the iterator reads a snapshot and makes
        // no further server calls; next past the end throws NoSuchElementException from the list
        // iterator.
        final Iterator<DSRMObject> records = chain.iterator();
        return new DSRMIterator() {
            public boolean hasNext() {
                return records.hasNext();
            }

            public Object next() {
                return records.next();
            }
        };
    }

    public void setSuccessor(String predecessor, String successor) throws DSException
    {
        // Adds one recordSuccessor link from predecessor to successor, the direction
        // getSuccessorChain follows forward.
        link(predecessor, "recordSuccessor", successor);
    }

    public void setRelatedRecords(String[] rmInstanceHandles) throws DSException
    {
        // Links each pair once, from the earlier handle to the later one: a, b, c give a to b, a
        // to c and b to c; fewer than two handles give no links.
        for (int i = 0; i < rmInstanceHandles.length; i++) {
            for (int j = i + 1; j < rmInstanceHandles.length; j++) {
                link(rmInstanceHandles[i], "relatedRecord", rmInstanceHandles[j]);
            }
        }
    }

    private void link(String source, String linkType, String destination) throws DSException
    {
        // Builds both ends from their handle strings and adds one link of the given type from
        // source to destination.
        mSession.makeEmptyObject(new DSHandle(source))
            .addDestination(linkType, mSession.makeEmptyObject(new DSHandle(destination)));
    }
}
