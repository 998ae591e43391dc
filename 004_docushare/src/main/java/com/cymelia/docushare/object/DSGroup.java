package com.cymelia.docushare.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

/**
 * A group of users and groups.
 */
public interface DSGroup extends DSLoginPrincipal
{
    /**
     * The direct members.
     */
    public DSObjectIterator getMembers(DSSelectSet select) throws DSException;

    /**
     * Whether the principal is a member, directly or through other groups.
     */
    public boolean containsMember(DSLoginPrincipal principal) throws DSException;
}
