package jp.co.beltelio.docushare.amber;

/** The user may not do what was asked. */
public class DSWebAuthorizationException extends DSWebException {

    public DSWebAuthorizationException(String message, Throwable detail) {
        super(message, detail);
    }

    public String getErrorPageName() {
        return "AuthorizationError";
    }
}
