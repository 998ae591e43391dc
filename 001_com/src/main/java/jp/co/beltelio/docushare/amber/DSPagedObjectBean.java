package jp.co.beltelio.docushare.amber;

import java.io.Serializable;

/**
 * A user's paged listing kept in the session data; marked for reload when the listed
 * objects change.
 */
public class DSPagedObjectBean implements Serializable {

    private boolean mReload;

    /**
     * Return the key under which the bean is kept in the session data.
     */
    public static String createKey() {
        return "paged_object_bean";
    }

    public void setReload(boolean reload) {
        mReload = reload;
    }
}
