package jp.co.beltelio.docushare.amber;

/** The account is locked after too many failed logins. */
public class DSWebTooManyFailedLoginsException extends DSWebException {

    public DSWebTooManyFailedLoginsException() {
    }
}
