package com.cymelia.docushare;

/**
 * Thrown when a part of the server that the call needs is not in a state to serve it.
 */
public class DSBadStateException extends DSException
{
    public DSBadStateException(String message)
    {
        super(message);
    }
}
