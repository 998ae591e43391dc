package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbDeleteReport;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.jobservice.DSReplaceAclJobState;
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
     * Reads objects: the properties of the select set, the destinations of its link types and,
     * when it asks, the access control entries. An object that doesn't exist gives DSException 3,
     * one the principal may not read DSException 5.
     */
    public DbResultItem[] getObjects(DSHandle[] handles, DbSelectSetFH select)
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

    public DbResultIterator search(DSQuery query, int offset, int count)
        throws DSException, RemoteException;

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

    public void close() throws RemoteException;
}
