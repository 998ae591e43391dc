package jp.co.beltelio.docushare.amber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/** A session's list of recent entries (history, breadcrumbs), the most recent last. */
public class Queue extends LinkedList {

    /**
     * Return the entries, the most recent first.
     */
    public ArrayList getQueueMostRecentFirst() {
        ArrayList list = new ArrayList(this);
        Collections.reverse(list);
        return list;
    }

    /**
     * Remove and return the most recent entry, or null if there is none.
     */
    public Object queueRemoveMostRecent() {
        return isEmpty() ? null : removeLast();
    }
}
