/*
 * Serializable holder for one background job's progress, with the affected handles; it has no
 * no-argument constructor, so a job ID is always passed in.
 */
package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSHandle;

import java.io.Serializable;

public class DSModifyACLJobState implements Serializable {
    public DSBackgroundJobID jobID;
    public int level = -1;
    /**
     * Starts as an empty array rather than null, but the second constructor stores whatever array
     * it receives, null included.
     */
    public DSHandle[] affectedHandles = new DSHandle[0];
    public int state = 0;
    public int stateDetail = 0;

    public DSModifyACLJobState(DSBackgroundJobID jid){
        jobID = jid;
    }

    public DSModifyACLJobState(DSBackgroundJobID jid,DSHandle[] handles, int state, int stateDetail, int level) {
        jobID = jid;
        affectedHandles = handles;
        this.state = state;
        this.stateDetail = stateDetail;
        this.level = level;
    }
}
