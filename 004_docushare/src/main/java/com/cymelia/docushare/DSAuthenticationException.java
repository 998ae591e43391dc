package com.cymelia.docushare;

/**
 * Thrown when a user name, password or credential is refused.
 */
public class DSAuthenticationException extends DSException
{
    public DSAuthenticationException(int errorCode, String message)
    {
        super(errorCode, message);
    }
}
