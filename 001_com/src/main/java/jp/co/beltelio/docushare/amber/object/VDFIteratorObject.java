package jp.co.beltelio.docushare.amber.object;

/**
 * An element of a VDFArrayList as its iterator gives it.
 */
public class VDFIteratorObject {

    private final Object enclosed;

    public VDFIteratorObject(Object enclosed) {
        this.enclosed = enclosed;
    }

    public Object getEnclosedObject() {
        return enclosed;
    }
}
