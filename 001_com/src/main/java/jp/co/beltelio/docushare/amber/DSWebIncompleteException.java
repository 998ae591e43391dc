package jp.co.beltelio.docushare.amber;

/** A required field is empty; the message is the field's name. */
public class DSWebIncompleteException extends DSWebException {

    public DSWebIncompleteException(String field) {
        super(field);
    }
}
