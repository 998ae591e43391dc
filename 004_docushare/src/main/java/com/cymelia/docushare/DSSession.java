package com.cymelia.docushare;

import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSQuery;

/**
 * A principal's session with an object server. Every call runs with the principal's rights.
 */
public interface DSSession
{
    public DSServer getServer();

    /**
     * This session with its administrator calls; a principal without an admin role gets
     * DSAdminPrivilegeException.
     */
    public DSAdminSession getAdminSession() throws DSException;

    public DSClass getDSClass(String className) throws DSException;

    /**
     * Whether the class is the other class or extends it.
     */
    public boolean isTypeOf(String className, String superClassName) throws DSException;

    /**
     * An object with no properties loaded, for calls that need only its handle. Nothing is read
     * from the server.
     */
    public DSObject makeEmptyObject(DSHandle handle) throws DSException;

    public DSObject getObject(DSHandle handle) throws DSException;

    public DSObject getObject(DSHandle handle, DSSelectSet select) throws DSException;

    /**
     * The containment link types that run from each of the objects to their children.
     */
    public String[] getContainerSourceLinkTypes(DSHandle[] handles) throws DSException;

    /**
     * The collection that belongs to the session's user.
     */
    public DSCollection getAssociatedCollection(DSSelectSet select) throws DSException;

    /**
     * Creates an object from the prototype and links it under the parent with the link type,
     * when both are given; owner and acl may be null for the session's user and default entries.
     */
    public DSHandle createObject(DSProperties prototype, String linkType, DSObject parent,
                                 DSHandle owner, DSAclEntry[] acl)
        throws DSException;

    /**
     * The handle of the user or group the session runs as.
     */
    public DSHandle getLoginPrincipalHandle();

    /**
     * Creates a document with its first version and rendition holding the content, linked under
     * the parent with the link type; owner and acl may be null for the session's user and the
     * parent's entries.
     */
    public DSHandle createDocument(DSProperties docPrototype, DSProperties versionPrototype,
                                   DSProperties renditionPrototype, DSContentElement[] content,
                                   String mimeType, String linkType, DSObject parent,
                                   DSHandle owner, DSAclEntry[] acl)
        throws DSException;

    /**
     * Runs the query and returns at most count results from the offset on.
     */
    public DSResultIterator search(DSQuery query, int offset, int count) throws DSException;

    /**
     * The objects of the class; with a filter property, only those whose value is filterValue.
     */
    public DSObjectIterator instances(String className, DSSelectSet select, String filterPropName,
                                      String filterValue)
        throws DSException;

    /**
     * Runs create and link commands in one call; see DSCreateCommandDesc.
     */
    public DSHandle[] createObjects(DSCreateCommandDesc[] commands) throws DSException;

    /**
     * Moves the objects to the trash.
     */
    public DSDeleteReport deleteObjects(DSHandle[] handles) throws DSException;

    public DSDeletedObjectInfoIterator getDeletedObjects(DSSelectSet select) throws DSException;

    public void restoreObjects(DSHandle[] handles) throws DSException;

    /**
     * Removes the objects for good.
     */
    public void expungeObjects(DSHandle[] handles) throws DSException;

    public void close() throws DSException;
}
