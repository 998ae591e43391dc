package com.cymelia.docushare.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;

/**
 * A user account.
 */
public interface DSUser extends DSLoginPrincipal
{
    /**
     * The built-in administrator.
     */
    public static final DSHandle admin_handle = new DSHandle("User", 2L);

    public String getUserName() throws DSException;

    public boolean getIsActive() throws DSException;

    public boolean isGuestUser();

    /**
     * Whether the user holds one of the admin roles of the bit mask: 1 site, 2 content, 4 account
     * administrator; 8, 16 and 32 the same roles for the user's own domain.
     */
    public boolean isAdmin(int roles) throws DSException;
}
