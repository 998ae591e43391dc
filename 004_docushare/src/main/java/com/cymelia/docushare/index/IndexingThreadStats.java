package com.cymelia.docushare.index;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The statistics for a indexing thread.
 */
public class IndexingThreadStats implements Serializable {

    /**
     * The class is Serializable, so any field added here must also be serializable or transient.
     */
    private Date startDate = null; // date of starting
    private Date endDate = null; // date of finishing
    private int objectsCount = 0;  // count of objects
    private int totalIndexedCount = 0; // total indexed objects count
    private long getDataTime = 0; // time to prepare the data
    private long indexingTime = 0; // time of indexing
    private int state = 0; // state
    private List<String> errorMessages = null; // error messages

    /**
     * Values stored by setState. setState accepts any int without checking it against these.
     */
    public static final int NOT_READY = 0;
    public static final int READY = 1;
    public static final int RUNNING = 2;
    public static final int GETTINGDATA = 3;
    public static final int STOPPED = 4;
    public static final int DONE = 5;

    /**
     * startDate is fixed here and has no setter.
     */
    public IndexingThreadStats ( Date date ) {
        startDate = date;
    }


    /**
     * Set the time to prepare the data.
     * @param l  time
     */
    public void setGetDataTime(long l) {
        getDataTime = l;
    }
    
    /**
     * Get the time to prepare the data.
     */
    public long getGetDataTime() {
        return getDataTime;
    }

    /**
     * Set the time to index
     * @param l  time
     */
    public void setIndexingTime(long l) {
        indexingTime = l;
    }

    /**
     * Get the time to index.
     */
    public long getIndexingTime() {
        return indexingTime;
    }

    /**
     * Set the count of object to index
     * @param i  count
     */
    public void setObjectsCount(int i) {
        objectsCount = i;
    }

    /**
     * Get the count of objects to index
     */
    public int getObjectsCount() {
        return objectsCount;
    }

    /**
     * Set the total count of indexed items
     * @param i  count
     */
    public void setTotalIndexedCount(int i) {
        totalIndexedCount = i;
    }

    /**
     * Get the count of totally indexed items
     */
    public int getTotalIndexedCount() {
        return totalIndexedCount;
    }

    /**
     * Get time to total index
     */
    public long getTotalIndexedTime() {
        // The result is in milliseconds. It throws NullPointerException until setEndDate has been
        // called, or if the constructor was given null.
        return endDate.getTime() - startDate.getTime();
    }

    /**
     * Get the start date
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Set the finishing date
     */
    public void setEndDate(Date date) {
        endDate = date;
    }

    /**
     * Get the finishing date
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Set the state
     * @param state the new state
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Get the state
     */
    public int getState() {
        return state;
    }

    /**
     * Add an error message
     * @param msg  message
     */
    public void addErrorMessage(String msg) {
        // Null and empty messages are dropped rather than stored.
        if ( msg==null || msg.length()==0)
            return;
        // The list is created lazily, so it stays null until the first non-empty message arrives.
        if ( errorMessages == null )
            errorMessages = new LinkedList<String> ();
        errorMessages.add(msg);
    }

    /**
     * Get error messages.
     * @return the messages list.
     */
    public List<String> getErrorMessages() {
        // Returns null when no message was added. Otherwise it returns the internal list itself,
        // so changes made by the caller alter these stats.
        return errorMessages;
    }
}
