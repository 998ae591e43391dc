package jp.co.beltelio.docushare.amber;

/** The user's password has expired. */
public class DSWebPasswordExpiredException extends DSWebException {

    public DSWebPasswordExpiredException() {
    }
}
