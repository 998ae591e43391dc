package jp.co.beltelio.docushare.amber;

/** A new password breaks the password policy; the message says how. */
public class DSWebPasswordPolicyException extends DSWebException {

    public DSWebPasswordPolicyException(String message) {
        super(message);
    }
}
