/*
 * Orders objects by the locale's collator applied to their titles; an object whose title can't be
 * read, including one that is not a VDFObjectImpl, sorts as if its title were blank.
 */
package jp.co.beltelio.docushare.amber;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import jp.co.beltelio.docushare.amber.object.VDFObjectImpl;

/** Sorts users and groups by title in the locale's order. */
public class UserGroupComparator implements Comparator {

    private final Collator mCollator;

    public UserGroupComparator(Locale locale) {
        mCollator = Collator.getInstance(locale);
    }

    public int compare(Object a, Object b) {
        return mCollator.compare(title(a), title(b));
    }

    private static String title(Object o) {
        try {
            // String.valueOf turns a null title into the text "null", which then sorts as that
            // word.
            return String.valueOf(((VDFObjectImpl) o).getTitle());
        } catch (Exception e) {
            return "";
        }
    }
}
