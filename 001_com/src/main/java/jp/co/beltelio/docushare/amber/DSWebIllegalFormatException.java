package jp.co.beltelio.docushare.amber;

/** A field's value has the wrong format; the message is the field's name. */
public class DSWebIllegalFormatException extends DSWebException {

    public DSWebIllegalFormatException(String field) {
        super(field);
    }
}
