package com.cymelia.docushare;

/**
 * A session that may do one thing: change the password of the user who opened it.
 */
public interface DSChangePasswordSession
{
    public DSLoginPrincipal getLoginPrincipal() throws DSException;

    /**
     * Sets a new password; the server checks it against the password policy.
     */
    public void changePassword(String oldPassword, String newPassword) throws DSException;

    public void close() throws DSException;
}
