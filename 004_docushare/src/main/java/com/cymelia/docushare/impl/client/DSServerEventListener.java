package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.event.DSSpacesChangedEvent;

/**
 * Hands the server's events to a DSServerImpl, which drops the caches they make stale. The
 * event types are bits of the mask a listener registers with.
 */
public class DSServerEventListener
{
    /**
     * Objects went to the trash; the data is a DSDeletedObjectEventInfo.
     */
    public static final int OBJECT_DELETED = 0x1;
    /**
     * An object's properties changed; the data is a DSCustomEventCustomData of the new values,
     * with "handle" naming the object.
     */
    public static final int PROPERTIES_CHANGED = 0x2;
    /**
     * Objects' access entries changed; the data is a DbConnection.LinkACLChangeReport.
     */
    public static final int ACL_CHANGED = 0x4;
    /**
     * An object went to another owner; the data is its handle.
     */
    public static final int OWNER_CHANGED = 0x8;
    /**
     * A settings group changed; the data is its name ("Common", "mimetypes", "license").
     */
    public static final int CONFIG_CHANGED = 0x1000;
    public static final int CLASSES_CHANGED = 0x2000;
    public static final int CLASS_STRINGS_CHANGED = 0x8000;
    /**
     * The data is a DSSpacesChangedEvent.
     */
    public static final int SPACES_CHANGED = 0x10000000;

    private final DSServerImpl server;

    public DSServerEventListener(DSServerImpl server)
    {
        this.server = server;
    }

    public void handleEvent(int eventType, Object data)
    {
        switch (eventType) {
        case CONFIG_CHANGED:
            server.onConfigChanged((String)data);
            break;
        case CLASSES_CHANGED:
            server.onClassesChanged();
            break;
        case CLASS_STRINGS_CHANGED:
            server.onClassStringsChanged();
            break;
        case SPACES_CHANGED:
            server.onSpacesChanged((DSSpacesChangedEvent)data);
            break;
        default:
            break;
        }
    }
}
