package com.cymelia.docushare;

import com.cymelia.docushare.property.DSPropDesc;

/**
 * One object of a server, with the properties that were read with it. Changes made with set are
 * kept until save sends them to the server.
 */
public interface DSObject
{
    public DSHandle getHandle();

    public DSSession getSession();

    public DSClass getDSClass() throws DSException;

    /**
     * Whether the object's class is the class or extends it.
     */
    public boolean isTypeOf(String className) throws DSException;

    public DSLoginPrincipal getOwner() throws DSException;

    public DSPropDesc[] getPropDescs() throws DSException;

    /**
     * A property's value, read from the server when it wasn't read with the object.
     */
    public Object get(String propName) throws DSException;

    /**
     * Changes a property's value, for the next save; null removes it.
     */
    public void set(String propName, Object value) throws DSException;

    /**
     * Sends the changes made with set to the server.
     */
    public void save() throws DSException;

    public String getTitle() throws DSException;

    /**
     * The objects that contain this one.
     */
    public DSObjectIterator getParents(DSSelectSet select) throws DSException;

    /**
     * The destinations of this object's links of the type, at most maxCount of them (0 for all).
     */
    public DSObjectIterator getDestinations(String linkType, int maxCount, DSSelectSet select)
        throws DSException;

    /**
     * The sources of the links of the type that lead to this object; with readableOnly false,
     * all of them, also those the session may not read.
     */
    public DSObjectIterator getSources(String linkType, boolean readableOnly, DSSelectSet select)
        throws DSException;

    /**
     * How many links of the type lead to this object; with readableOnly, only from objects the
     * session may read.
     */
    /**
     * The sources of the links of any of the types that lead to this object.
     */
    public DSObjectIterator getSources(String[] linkTypes, boolean readableOnly, DSSelectSet select)
        throws DSException;

    public int getSourceCount(String linkType, boolean readableOnly) throws DSException;

    public int getDestinationCount(String linkType) throws DSException;

    public void addDestination(String linkType, DSObject destination) throws DSException;

    public void removeDestination(String linkType, DSObject destination) throws DSException;

    public void removeSource(String linkType, DSObject source) throws DSException;

    public DSAclEntry[] getAclEntries() throws DSException;

    public void setAclEntries(DSAclEntry[] entries) throws DSException;

    /**
     * Whether the session holds every right of the bit mask on this object (1 write, 2 read,
     * 4 manage).
     */
    public boolean checkPermissions(int permissions) throws DSException;

    public boolean canManage() throws DSException;

    /**
     * Whether the session may change the object's links (write permission).
     */
    public boolean canWriteLinked() throws DSException;

    /**
     * Whether the object was declared a record.
     */
    public boolean getIsRecord() throws DSException;
}
