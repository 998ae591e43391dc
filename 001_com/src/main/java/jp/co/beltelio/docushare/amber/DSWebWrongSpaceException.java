package jp.co.beltelio.docushare.amber;

/** The request was made in the wrong space; the right one is at another URL base. */
public class DSWebWrongSpaceException extends DSWebException {

    private String rightBase;

    public DSWebWrongSpaceException(String rightBase) {
        super(rightBase);
        this.rightBase = rightBase;
    }

    public String getRightBase() {
        return rightBase;
    }
}
