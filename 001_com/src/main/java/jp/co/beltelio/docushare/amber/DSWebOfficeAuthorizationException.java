package jp.co.beltelio.docushare.amber;

/** An office client may not do what was asked. */
public class DSWebOfficeAuthorizationException extends DSWebOfficeException {

    public DSWebOfficeAuthorizationException(String message, Throwable detail) {
        super(message, detail);
    }
}
