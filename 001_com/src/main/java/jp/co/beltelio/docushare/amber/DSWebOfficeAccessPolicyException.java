package jp.co.beltelio.docushare.amber;

/** Access refused by the access policy, for an office client. */
public class DSWebOfficeAccessPolicyException extends DSWebOfficeException {

    public DSWebOfficeAccessPolicyException(String message, Throwable detail) {
        super(message, detail);
    }
}
