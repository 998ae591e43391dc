package com.cymelia.docushare;

/**
 * Thrown when the server holds no licence for what was asked.
 */
public class DSInvalidLicenseException extends DSException
{
    public DSInvalidLicenseException(int errorCode, String message)
    {
        super(errorCode, message);
    }
}
