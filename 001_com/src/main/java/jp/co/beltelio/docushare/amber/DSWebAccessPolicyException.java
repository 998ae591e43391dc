package jp.co.beltelio.docushare.amber;

/** Access refused by the site's access policy. */
public class DSWebAccessPolicyException extends DSWebException {

    public DSWebAccessPolicyException(String message, Throwable detail) {
        super(message, detail);
    }
}
