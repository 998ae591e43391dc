/*
 * Serializable holder for one background job's progress, keeping the job ID, public level, state
 * and detail ints, an array of DbResultIterator results, a job number and two flags.
 */
package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.db.DbResultIterator;

import java.io.Serializable;

public class DSDeleteObjectsJobState implements Serializable {
    public DSBackgroundJobID jobID;
    public int level = -1;
    public int state = 0;
    public int stateDetail = 0;
    public DbResultIterator[] deleteResult = null;
    /**
     * Has no initializer and no constructor sets it, so it holds 0 until a caller assigns it.
     */
    public long jobNumber;
    public boolean keepGoing = true;
    public boolean tableExists = false;

    public DSDeleteObjectsJobState() {
        jobID = null;
    }

    public DSDeleteObjectsJobState(DSBackgroundJobID jobid) {
        jobID = jobid;
    }

    public DSDeleteObjectsJobState(DSBackgroundJobID jobid, int jstate, int stateDetail) {
        jobID = jobid;
        state = jstate;
        this.stateDetail = stateDetail;
    }

}
