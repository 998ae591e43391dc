package com.cymelia.docushare.event;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>A class the encapsulates the properties of a deleted object. It holds
 * the object's handle, its properties, its parents and its ACL entries.</p>
 *
 *
 * <p>This class provides access to a set of named properties and their values. Each
 * property has a value, which can be obtained by calling
 * {@link #getPropValue(String)} method with the property's name. The
 * property names currently available can be obtained by calling the
 * {@link #getPropNames()} method.</p>
 */
public class DSDeletedObjectEventInfo implements Serializable {

    // real data
    private DSHandle handle = null;
    /**
     * May be null. The property accessors then behave as if there were no properties.
     */
    private java.util.Map props = null; //String->Object
    private DSHandle[] parents = null;
    private DSAclEntry[] acl = null;
    private boolean expungedOnlyDeleted;

    // Constructs the info from its arguments.
    public DSDeletedObjectEventInfo(DSHandle handle, Map props,
            DSHandle[] parents, DSAclEntry[] ACL) {
        this.handle = handle;
        // The map and arrays are kept by reference, so later changes made by the caller show
        // through these getters.
        this.props = props;
        this.parents = parents;
        this.acl = ACL;
        // This constructor always leaves expungedOnlyDeleted false.
        this.expungedOnlyDeleted = false;
    }

    public DSDeletedObjectEventInfo(DSHandle handle, Map props,
            DSHandle[] parents, DSAclEntry[] ACL, boolean expungedOnlyDeleted) {
        this.handle = handle;
        this.props = props;
        this.parents = parents;
        this.acl = ACL;
        this.expungedOnlyDeleted = expungedOnlyDeleted;

    }

    /**
     * Gets the DSHandle of the object
     *
     * @return the handle to the object
     */
    public DSHandle getHandle() {
        return handle;
    }


    /**
     * Returns the property names for the properties held here. If no
     * properties, a zero-length array is returned.
     *
     * @return The String[] of property names.
     */
    public String[] getPropNames() {
        if (props == null) {
            return new String[0];
        }
        return (String[]) props.keySet().toArray(new String[props.size()]);
    }

   /**
    * Indicates whether the property name is available in the properties
    * held here.
    *
    * @param propName The property name to search for.
    *
    * @return Whether the property name is available in our properties here.
    */
    public boolean containsProperty(String propName) {
        if (props == null) {
            return false;
        }
        return props.containsKey(propName);
    }

   /**
    * Used in <i>conjunction</i> with the {@link #getPropNames()
    * getPropNames} method. This method returns the <i>value</i> for a
    * given <code>propName</code>, or null if there are no properties.
    *
    * @param propName The property name of the property to be returned.
    *
    * @return The selected property value.
    */
    public Object getPropValue(String propName) {
        if (props == null) {
            return null;
        }
        return props.get(propName);
    }

    /**
     * <p> Returns the list of parent handle(s).
     *
     * @return The list of parent handles.
     */
    public DSHandle[] getParents() {
        // Returns the stored array itself, which may be null if the constructor got null.
        return parents;
    }

   /**
    * <p> Returns list of ACL entries for the object.
    *
    * @return The list of all ACE (ACL Object).
    */
    public DSAclEntry[] getACL() {
        // Returns the stored array itself, which may be null if the constructor got null.
        return acl;
    }

    /*
     * Returns the expungedOnlyDeleted flag.
     *
     */
    public boolean getExpungedOnlyDeleted() {
        return expungedOnlyDeleted;
    }
}
