package com.cymelia.docushare;

/**
 * Thrown when a user name, password or credential is refused.
 */
public class DSAuthenticationException extends DSException
{
    public DSAuthenticationException(String message)
    {
        super(30, message);
    }

    public DSAuthenticationException(int errorCode, String message)
    {
        super(errorCode, message);
    }
}
