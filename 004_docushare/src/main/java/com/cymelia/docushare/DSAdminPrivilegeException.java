package com.cymelia.docushare;

/**
 * Thrown when a call needs an administrator and the session has none of the admin roles.
 */
public class DSAdminPrivilegeException extends DSException
{
    public DSAdminPrivilegeException(int errorCode, String message)
    {
        super(errorCode, message);
    }
}
