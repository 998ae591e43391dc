package com.cymelia.docushare;

import java.io.Serializable;

/**
 * Describes one event type that an application registers with the server: the application, the
 * event type and the names of the data items its events carry.
 */
public class DSApplicationEventDataDescription implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String applicationName;
    private final String eventType;
    private final String[] dataNames;

    public DSApplicationEventDataDescription(String applicationName, String eventType,
                                             String[] dataNames)
    {
        this.applicationName = applicationName;
        this.eventType = eventType;
        this.dataNames = dataNames == null ? new String[0] : (String[])dataNames.clone();
    }

    public String getApplicationName()
    {
        return applicationName;
    }

    public String getEventType()
    {
        return eventType;
    }

    public String[] getDataNames()
    {
        return (String[])dataNames.clone();
    }
}
