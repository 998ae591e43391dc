package com.cymelia.docushare;

/**
 * Thrown when the session's principal lacks the rights for a call.
 */
public class DSAuthorizationException extends DSException
{
    public DSAuthorizationException(int errorCode, String message)
    {
        super(errorCode, message);
    }
}
