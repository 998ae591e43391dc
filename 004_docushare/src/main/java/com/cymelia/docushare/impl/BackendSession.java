package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbDeleteReport;
import com.cymelia.docushare.db.DbInstancesIterator;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.db.DbXDBResultIterator;
import com.cymelia.docushare.jobservice.DSReplaceAclJobState;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSQuery;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Map;

/**
 * One principal's session on the object server, as exported over RMI: objects, properties,
 * links, access, content, the trash and search. Every call is checked against the principal's
 * rights; the client API (impl.client) builds its calls on these. Property maps hold String,
 * Integer, Long, Float, Double, Boolean, Date and DSHandle values, or arrays of them.
 */
public interface BackendSession extends Remote
{
    public Locale getLocale() throws RemoteException;

    public void setLocale(Locale locale) throws RemoteException;

    /**
     * Reads objects: the selected properties, the destinations of the selected link types and,
     * when acl is true, the access control entries. An object that doesn't exist gives DSException 3,
     * one the principal may not read DSException 5.
     */
    public DbResultItem[] getObjects(DSHandle[] handles, DSSelectSet properties, DSSelectSet linkTypes,
                                     boolean acl)
        throws DSException, RemoteException;

    /**
     * Creates an object of the class; owner null means the principal, acl null gives the owner
     * full rights.
     */
    public DSHandle createObject(String className, Map properties, DSHandle owner, DSAclEntry[] acl)
        throws DSException, RemoteException;

    /**
     * Sets the given properties, leaving the others; a null value removes a property.
     */
    public void setProperties(DSHandle handle, Map properties) throws DSException, RemoteException;

    /**
     * Adds properties for the object to hold beyond its class's (replacing those of the same
     * name), so that setProperties takes their values.
     */
    public void addInstanceProperties(DSHandle handle, DSPropDesc[] propDescs)
        throws DSException, RemoteException;

    /**
     * The destinations of the object's links of the type, or with destinations false the
     * sources of the links of that type that lead to it.
     */
    public DSHandle[] getLinks(DSHandle handle, String linkType, boolean destinations)
        throws DSException, RemoteException;

    public void addLink(DSHandle source, String linkType, DSHandle destination)
        throws DSException, RemoteException;

    public void removeLink(DSHandle source, String linkType, DSHandle destination)
        throws DSException, RemoteException;

    /**
     * Replaces the object's access control entries.
     */
    public void setAcl(DSHandle handle, DSAclEntry[] acl) throws DSException, RemoteException;

    /**
     * Replaces the object's files with the given ones, in order.
     */
    public void storeContent(DSHandle handle, String[] fileNames, byte[][] data)
        throws DSException, RemoteException;

    /**
     * Up to length bytes of the object's file number order from the offset; an empty array at
     * the end of the file.
     */
    public byte[] readContent(DSHandle handle, int order, long offset, int length)
        throws DSException, RemoteException;

    /**
     * Moves the objects to the trash; the report counts those moved and lists those that could
     * not be.
     */
    public DbDeleteReport delete(DSHandle[] handles) throws DSException, RemoteException;

    /**
     * Takes the objects out of the trash.
     */
    public void restore(DSHandle[] handles) throws DSException, RemoteException;

    /**
     * Removes the objects for good, with their links, access entries and files.
     */
    public void expunge(DSHandle[] handles) throws DSException, RemoteException;

    /**
     * Up to count results of the query from the offset on. The server keeps the rest for
     * nextSearchResults until no client holds the result; total counts them all.
     */
    public DbResultIterator search(DSQuery query, int offset, int count)
        throws DSException, RemoteException;

    /**
     * More results of a search the server kept, from position from on.
     */
    public DbResultIterator nextSearchResults(int searchKey, int from, int count)
        throws DSException, RemoteException;

    /**
     * The documents whose text files hold every word of the terms, ignoring case, with the
     * passages that matched; at most max of them.
     */
    public DbXDBResultIterator searchContent(String terms, int max) throws DSException, RemoteException;

    /**
     * The next chunk of a class's instances: those after request.classNextID, at most
     * request.instancesChunkSize; the answer's classNextID is the last index handed out and its
     * highestHandle the class's highest index, total the count of all instances.
     */
    public DbInstancesIterator getInstances(DbInstancesIterator request) throws DSException, RemoteException;

    /**
     * How many links of the type run from the object (destinations) or to it.
     */
    public int countLinks(DSHandle handle, String linkType, boolean destinations)
        throws DSException, RemoteException;

    /**
     * The rights the principal holds on the object, as a bit mask (1 write, 2 read, 4 manage).
     */
    public int getPermissions(DSHandle handle) throws DSException, RemoteException;

    /**
     * The object's files, to be read with readContent.
     */
    public DSContentElement[] getContent(DSHandle handle) throws DSException, RemoteException;

    /**
     * The objects in the trash, with deleted_by and deleted_date besides the selected
     * properties.
     */
    public DbResultIterator getDeleted(DSSelectSet select) throws DSException, RemoteException;

    /**
     * A credential that opens a session as the principal; only an administrator may ask.
     */
    public DSCredential createCredential(DSHandle principal) throws DSException, RemoteException;

    /**
     * Changes the principal's password; both arrive encoded. A wrong old password gives
     * DSAuthenticationException, a new one that breaks the policy DSPasswordPolicyException.
     */
    public void changePassword(String oldPassword, String newPassword)
        throws DSException, RemoteException;

    /**
     * Replaces the access control entries of the target and, with cascade, of everything it
     * contains; the state records the objects done.
     */
    public void replaceAclEntriesJob(DSHandle target, DSAclEntry[] entries, boolean cascade,
                                     boolean strictBreadth, DSReplaceAclJobState state)
        throws DSException, RemoteException;

    /**
     * Whether the user must choose a new password before doing anything else.
     */
    public boolean mustChangePassword() throws RemoteException;

    /**
     * A credential that opens another session as this session's principal.
     */
    public DSCredential getCredential() throws DSException, RemoteException;

    /**
     * Writes an access of the principal to the server's access log.
     */
    public void addAccessEntry(int operation, DSHandle principal, DSHandle object, String detail)
        throws RemoteException;

    public void close() throws RemoteException;
}
