/*
 * Serializable holder for one background job's progress: the job ID, level, state and detail ints,
 * raw expunge data, a job number, a second deleteState counter and two flags.
 */
package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.db.DbRawExpungeData;

import java.io.Serializable;

public class DSExpungeObjectsJobState implements Serializable {
    public DSBackgroundJobID jobID;
    public int level = -1;
    public int state = 0;
    public int stateDetail = 0;
    public DbRawExpungeData rawExpungeData = null;
    public long jobNumber;
    public boolean keepGoing = true;
    /**
     * Starts at -1 like level, while state and stateDetail start at 0; no constructor changes it.
     */
    public int deleteState = -1;
    public boolean tableExists = false;

    public DSExpungeObjectsJobState() {
        jobID = null;
    }

    public DSExpungeObjectsJobState(DSBackgroundJobID jobid) {
        jobID = jobid;
    }

    public DSExpungeObjectsJobState(DSBackgroundJobID jobid, int jstate, int stateDetail) {
        jobID = jobid;
        state = jstate;
        this.stateDetail = stateDetail;
    }
}
