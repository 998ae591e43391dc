/*
 * Wraps unexpected failures; its text is error.DSWebSystemException with the message, or the
 * cause's message, as argument.
 */
package jp.co.beltelio.docushare.amber;

/** An unexpected error. */
public class DSWebSystemException extends DSWebException {

    public DSWebSystemException(String message) {
        super(message);
    }

    public DSWebSystemException(String message, Throwable detail) {
        super(message, detail);
    }

    public DSWebSystemException(Throwable detail) {
        super(detail);
    }
}
