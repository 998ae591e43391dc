/*
 * Checks how DbMembershipJDBC derives its admin flags from the group handles it is given, once
 * HandleHelper's well-known handles exist for a server ID.
 */
package com.cymelia.docushare.db.jdbc;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;

import org.junit.BeforeClass;
import org.junit.Test;

public class DbMembershipJDBCTest {

    @BeforeClass
    public static void handles() {
        // The well-known handles used below need the server ID to be set first.
        HandleHelper.setServerID(new DSServerID("localhost"));
    }

    @Test
    public void adminFlagsFollowTheGroupsButNeverForTheGuest() {
        DSHandle[] admins = { HandleHelper.site_admin_handle, HandleHelper.account_admin_handle };
        // The guest gets no admin flag even with both admin groups in its list.
        DbMembershipJDBC guest = new DbMembershipJDBC(null, HandleHelper.guest_handle, "Local", admins, null);
        assertFalse(guest.isAdmin() || guest.isAnyAdmin());
        DbMembershipJDBC user = new DbMembershipJDBC(null, new DSHandle("User", 9), "Local", admins, null);
        assertTrue(user.isSiteAdmin() && user.isAccountAdmin() && user.isAnyAdmin());
        assertFalse(user.isContentAdmin());
        // The user's own handle follows the two groups, at index 2.
        assertEquals(new DSHandle("User", 9), user.getMembership()[2]);
        // admin_handle counts as admin even with a null group list, and its membership then has a
        // single entry.
        DbMembershipJDBC admin = new DbMembershipJDBC(null, HandleHelper.admin_handle, "Local", null, null);
        assertTrue(admin.isAdmin());
        assertFalse(admin.isSiteAdmin());
        assertEquals(1, admin.getMembership().length);
    }
}
