/*
 * Marks a failed login and routes it to the AuthorizationError template; when flagged as an
 * inactive account, its text comes from error.DSWebAuthenticationException.inactive instead of the
 * class key.
 */
package jp.co.beltelio.docushare.amber;

/** A failed login: wrong name or password, or an inactive account. */
public class DSWebAuthenticationException extends DSWebException {

    /**
     * Stays false unless the three-argument constructor sets it.
     */
    private boolean inactiveAccount;

    public DSWebAuthenticationException(String message, Throwable detail) {
        super(message, detail);
    }

    public DSWebAuthenticationException(String message, Throwable detail, boolean inactiveAccount) {
        super(message, detail);
        this.inactiveAccount = inactiveAccount;
    }

    public String getErrorPageName() {
        return "AuthorizationError";
    }

    protected String getMessageKey() {
        return inactiveAccount ? "error.DSWebAuthenticationException.inactive" : super.getMessageKey();
    }
}
