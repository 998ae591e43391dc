package jp.co.beltelio.docushare.amber;

/**
 * No page template of the given name; reported as "not_found" with the name.
 */
public class VDFNotFoundException extends DSWebInfoException {

    public VDFNotFoundException(String name) {
        super("not_found", name);
    }
}
