package com.cymelia.docushare.db;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.util.Date;

/**
 * A logged-in principal's groups and roles, used for authorization checks.
 */
public interface DbMembership
{
    public boolean isAdmin();

    public boolean isSiteAdmin();

    public boolean isContentAdmin();

    public boolean isAccountAdmin();

    public boolean isAnyAdmin();

    public DSHandle getPrincipalHandle();

    /**
     * The principal's groups followed by the principal itself.
     */
    public DSHandle[] getMembership();

    public String getDomain(DbConnection connection) throws DSException;

    public boolean changePasswordAtLogin(DbConnection connection) throws DSException;

    public Date getPasswordExpiration(DbConnection connection) throws DSException;
}
