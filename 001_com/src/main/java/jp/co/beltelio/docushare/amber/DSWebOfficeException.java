package jp.co.beltelio.docushare.amber;

/** An error of an office client's request. */
public class DSWebOfficeException extends DSWebException {

    public DSWebOfficeException(String message, Throwable detail) {
        super(message, detail);
    }

    public DSWebOfficeException(Throwable detail) {
        super(detail);
    }
}
