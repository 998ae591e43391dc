package com.cymelia.docushare;

import com.cymelia.docushare.federated.DSMSession;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.rm.DSRMSession;
import com.cymelia.docushare.workflow.DSWorkflowManager;

import java.util.Locale;

/**
 * A principal's session with an object server. Every call runs with the principal's rights.
 */
public interface DSSession
{
    public DSServer getServer();

    public Locale getLocale();

    /**
     * The locale of the labels and messages the server gives this session.
     */
    public void setLocale(Locale locale);

    /**
     * The space (a named part of the site) that the session works in, or null.
     */
    public String getSpace();

    public void setSpace(String space);

    public DSLoginPrincipal getLoginPrincipal() throws DSException;

    /**
     * The domain of the session's principal.
     */
    public String getDomain() throws DSException;

    /**
     * Whether the server belongs to a federation.
     */
    public boolean isFederated() throws DSException;

    /**
     * A credential that opens another session as this session's principal.
     */
    public DSCredential getCredential() throws DSException;

    /**
     * Whether the principal must change the password before going on: it was asked to at its
     * next login, or the password has expired.
     */
    public boolean mustChangePassword() throws DSException;

    /**
     * Whether the licensed module is enabled on the server.
     */
    public boolean isEnabled(long moduleCode) throws DSException;

    /**
     * A server setting for clients: "mimeTypes" (DSMimeType[]), "enableArchiving" (Boolean),
     * "companyBrand" (String), or null for an unknown name.
     */
    public Object getServerProperty(String name) throws DSException;

    /**
     * The classes of the server; with concreteOnly, only those objects can be created of.
     */
    public DSClass[] getDSClasses(boolean concreteOnly) throws DSException;

    /**
     * The containment link type that puts an object of the child class into one of the parent
     * class, or null.
     */
    public String getContainerLinkType(String parentClassName, String childClassName) throws DSException;

    /**
     * The links of the types from each of the sources, at most maxCount (0 for all).
     */
    public DSLinkIterator getDestinationsLinkPairs(DSHandle[] sources, String[] linkTypes, int maxCount,
                                                  DSSortSpec[] sort, DSSelectSet select)
        throws DSException;

    /**
     * Records an access of the principal (an operation code; 500 is a logout) in the server's
     * access log.
     */
    public void addAccessEntry(int operation, DSHandle principal, DSHandle object, String detail)
        throws DSException;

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
     * Runs the query; offset 1 is the first result. The compound select set names what to read
     * with each result.
     */
    public DSResultIterator search(DSQuery query, DSCompoundSelectSet select, int offset, int count)
        throws DSException;

    /**
     * All results of the query, up to its limit.
     */
    public DSSearchResultSet search(DSQuery query) throws DSException;

    /**
     * Runs the query on the archive server that the site is licensed for.
     */
    public DSResultIterator searchArchive(DSQuery query, int offset, int count) throws DSException;

    public DSResultIterator searchArchive(DSQuery query, DSCompoundSelectSet select, int offset, int count)
        throws DSException;

    /**
     * A query from its XML form, as saved queries keep it.
     */
    public DSQuery parseQueryXML(String xml) throws DSException;

    /**
     * Whether name queries take "*" wildcards.
     */
    public boolean supportWildcardSearch();

    /**
     * The objects of the class; with a filter property, only those whose value is filterValue,
     * or one of its values if it is an array.
     */
    public DSObjectIterator instances(String className, DSSelectSet select, String filterPropName,
                                      Object filterValue)
        throws DSException;

    public DSObjectIterator instances(String className, DSSelectSet select) throws DSException;

    /**
     * How many objects of the class have one of the values in the property.
     */
    public int getInstanceCount(String className, String filterPropName, Object[] filterValues)
        throws DSException;

    /**
     * Whether the server's conversion service turns files of the source type into the target
     * type.
     */
    public boolean canConvert(String sourceType, String targetType) throws DSException;

    /**
     * Whether the search engine behind the index service answers.
     */
    public boolean pingSearchEngine() throws DSException;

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

    /**
     * The federation this session's server belongs to, seen from this session.
     */
    public DSMSession getMSession() throws DSException;

    /**
     * The records side of this session.
     */
    public DSRMSession getRMSession() throws DSException;

    public DSWorkflowManager getDSWorkflowManager() throws DSException;

    public void close() throws DSException;
}
