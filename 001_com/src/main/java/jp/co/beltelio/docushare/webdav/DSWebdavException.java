package jp.co.beltelio.docushare.webdav;

/** A failed method of an XML client; its error code is the HTTP status to answer with. */
public class DSWebdavException extends Exception {

    private int errorCode;

    public DSWebdavException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
