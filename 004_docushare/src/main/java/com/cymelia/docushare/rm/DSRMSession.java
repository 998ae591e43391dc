package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.util.Map;

/**
 * The records side of a session: declaring objects as records in a location (file plan
 * component) with a record type, their classification data and successor chains. Record
 * instances are named by their rm instance handle strings.
 */
public interface DSRMSession
{
    public DSClassificationHelper makeClassificationHelper(DSHandle handle) throws DSException;

    /**
     * Declares the document as a record and returns the record's instance handle; with
     * trimVersions, only the preferred version is kept in the record.
     */
    public String declareDocument(DSHandle handle, DSRMComponentID location, DSRMRecordType recordType,
                                  Map properties, boolean trimVersions)
        throws DSException;

    /**
     * Declares the object as a record; with withChildren, its attachments are part of it.
     */
    public String declareObject(DSHandle handle, DSRMComponentID location, DSRMRecordType recordType,
                                Map properties, boolean withChildren)
        throws DSException;

    /**
     * The records of the chain that the record belongs to, oldest first (DSRMObject items).
     */
    public DSRMIterator getSuccessorChain(String rmInstanceHandle) throws DSException;

    public void setSuccessor(String predecessor, String successor) throws DSException;

    public void setRelatedRecords(String[] rmInstanceHandles) throws DSException;
}
