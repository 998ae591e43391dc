package jp.co.beltelio.docushare.amber;

/** A failed login of an office client. */
public class DSWebOfficeAuthenticationException extends DSWebOfficeException {

    public DSWebOfficeAuthenticationException(String message, Throwable detail) {
        super(message, detail);
    }
}
