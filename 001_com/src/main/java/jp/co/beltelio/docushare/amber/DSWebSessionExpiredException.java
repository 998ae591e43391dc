/*
 * Routes an expired-session error to the AuthorizationError template instead of the general Error
 * page.
 */
package jp.co.beltelio.docushare.amber;

/** The user's session has expired. */
public class DSWebSessionExpiredException extends DSWebException {

    public DSWebSessionExpiredException(String message, Throwable detail) {
        super(message, detail);
    }

    public String getErrorPageName() {
        return "AuthorizationError";
    }
}
