package com.cymelia.docushare;

/**
 * A user or group: an object that can be granted rights and can own objects.
 */
public interface DSLoginPrincipal extends DSObject
{
    /**
     * The groups the principal is a member of, directly or through other groups.
     */
    public DSObjectIterator getGroups(DSSelectSet select) throws DSException;

    /**
     * Whether the principal's user level is the level.
     */
    public boolean isUserLevel(String level) throws DSException;
}
