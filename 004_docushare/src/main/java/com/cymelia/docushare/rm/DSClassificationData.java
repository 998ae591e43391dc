package com.cymelia.docushare.rm;

import java.io.Serializable;
import java.util.Map;

/**
 * How an object is to be declared: the location, the record type, the record's property values,
 * for a mail message the filing mode (1 the message alone, 2 its parts separately, 3 the whole
 * message with its attachments) and whether all versions are kept. Saved under a name.
 */
public class DSClassificationData implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String name;
    private final DSRMComponentID componentID;
    private final DSRMRecordType recordType;
    private final Map properties;
    private final int mailMessageFilingMode;
    private final boolean retainAllVersions;

    public DSClassificationData(String name, DSRMComponentID componentID, DSRMRecordType recordType,
                                Map properties, int mailMessageFilingMode, boolean retainAllVersions)
    {
        this.name = name;
        this.componentID = componentID;
        this.recordType = recordType;
        this.properties = properties;
        this.mailMessageFilingMode = mailMessageFilingMode;
        this.retainAllVersions = retainAllVersions;
    }

    public String getName()
    {
        return name;
    }

    public DSRMComponentID getComponentID()
    {
        return componentID;
    }

    public DSRMRecordType getRecordType()
    {
        return recordType;
    }

    public Map getProperties()
    {
        return properties;
    }

    public int getMailMessageFilingMode()
    {
        return mailMessageFilingMode;
    }

    public boolean getRetainAllVersions()
    {
        return retainAllVersions;
    }
}
