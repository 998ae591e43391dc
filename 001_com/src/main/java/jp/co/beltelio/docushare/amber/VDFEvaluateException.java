package jp.co.beltelio.docushare.amber;

/**
 * A template value that cannot be given (e.g. "not_locked"); the message is a message key.
 */
public class VDFEvaluateException extends DSWebInfoException {

    public VDFEvaluateException(String key) {
        super(key);
    }
}
