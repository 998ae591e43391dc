package com.cymelia.docushare;

/**
 * Thrown when a licence limit refuses a call.
 */
public class DSLicenseException extends DSException
{
    public DSLicenseException(int errorCode, String message)
    {
        super(errorCode, message);
    }
}
