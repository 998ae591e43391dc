/*
 * Serializable holder for one background job's progress: the job ID, public level, state and
 * stateDetail ints, an ACL change report and two flags, all defaulted by field initializers.
 */
package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.db.DbConnection;

import java.io.Serializable;

public class DSChangeOwnerJobState implements Serializable {
    public DSBackgroundJobID jobID;
    public int level = -1;
    public int state = 0;
    public int stateDetail = 0;
    public DbConnection.LinkACLChangeReport changeReport = null;
    public boolean keepGoing = true;
    public boolean tableExists = false;

    public DSChangeOwnerJobState(){
        jobID = null;
    }

    public DSChangeOwnerJobState(DSBackgroundJobID jid){
        jobID = jid;
    }

    /**
     * Sets only the ID, state and detail; level stays -1, changeReport null, keepGoing true and
     * tableExists false.
     */
    public DSChangeOwnerJobState(DSBackgroundJobID jid, int state, int stateDetail) {
        jobID = jid;
        this.state = state;
        this.stateDetail = stateDetail;
    }
}
