package jp.co.beltelio.docushare.amber;

/**
 * A template call lacks an argument or has a wrong one; the message names the argument.
 */
public class VDFInvalidArgumentException extends DSWebInfoException {

    public VDFInvalidArgumentException(String name) {
        super(name);
    }
}
