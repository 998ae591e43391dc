package jp.co.beltelio.docushare.amber.object;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list for pages: its iterator gives each element wrapped in a VDFIteratorObject.
 */
public class VDFArrayList extends ArrayList {

    @Override
    public Iterator iterator() {
        final Iterator elements = super.iterator();
        return new Iterator() {
            public boolean hasNext() {
                return elements.hasNext();
            }

            public Object next() {
                return new VDFIteratorObject(elements.next());
            }

            public void remove() {
                elements.remove();
            }
        };
    }
}
