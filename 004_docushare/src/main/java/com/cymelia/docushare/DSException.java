package com.cymelia.docushare;

import java.io.IOException;

/**
 * Base of every checked error of the client API. The error code tells callers which failure
 * occurred; 0 is the generic code.
 */
public class DSException extends IOException
{
    /**
     * The error code, read directly by callers and through getErrorCode.
     */
    public int errorCode = 0;

    /**
     * The cause, for callers that walk the chain of errors.
     */
    public Throwable detail;

    public DSException()
    {
        super();
    }

    public DSException(int errorCode)
    {
        super("error " + errorCode);
        this.errorCode = errorCode;
    }

    public DSException(String message)
    {
        super(message);
    }

    public DSException(int errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public DSException(Throwable cause)
    {
        super(cause == null ? null : cause.getMessage(), cause);
        detail = cause;
    }

    public DSException(int errorCode, Throwable cause)
    {
        super(cause == null ? "error " + errorCode : cause.getMessage(), cause);
        detail = cause;
        this.errorCode = errorCode;
    }

    public DSException(String message, Throwable cause)
    {
        super(message, cause);
        detail = cause;
    }

    public DSException(int errorCode, String message, Throwable cause)
    {
        super(message, cause);
        detail = cause;
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
