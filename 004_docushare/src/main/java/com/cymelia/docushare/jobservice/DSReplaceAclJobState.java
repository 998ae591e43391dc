/*
 * Serializable holder for one background job's progress: the job ID, level, state and detail ints,
 * the affected object handles and two flags.
 */
package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

public class DSReplaceAclJobState implements Serializable {
    public DSBackgroundJobID jobID;
    public int level = -1;
    public int state = 0;
    public int stateDetail = 0;
    public DSHandle [] affectedObjects = null;
    public boolean keepGoing = true;
    public boolean tableExists = false;

    public DSReplaceAclJobState() {
        jobID = null;
    }

    public DSReplaceAclJobState(DSBackgroundJobID jid){
        jobID = jid;
    }

    /**
     * The third argument sets stateDetail; level remains -1 and affectedObjects stays null.
     */
    public DSReplaceAclJobState(DSBackgroundJobID jid, int state, int detail) {
        jobID = jid;
        this.state = state;
        stateDetail = detail;
    }
}
