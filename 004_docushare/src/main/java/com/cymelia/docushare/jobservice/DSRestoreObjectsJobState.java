/*
 * Serializable holder for one background job's progress: the job ID, level, state and detail ints,
 * the restored object handles and two flags.
 */
package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

public class DSRestoreObjectsJobState implements Serializable {
    public DSBackgroundJobID jobID;
    /**
     * level starts at 0 here, while the other job state classes in this package start it at -1.
     */
    public int level = 0;
    public int state = 0;
    public int stateDetail = 0;
    public DSHandle restoredObjects[] = null;
    public boolean keepGoing = true;
    public boolean tableExists = false;

    public DSRestoreObjectsJobState() {
        jobID = null;
    }

    public DSRestoreObjectsJobState(DSBackgroundJobID jid) {
        jobID = jid;
    }

    public DSRestoreObjectsJobState(DSBackgroundJobID jid, int state, int stateDetail) {
        jobID = jid;
        this.state = state;
        this.stateDetail = stateDetail;
    }
}
