package com.cymelia.docushare.db;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;

import java.io.Serializable;

/**
 * One database connection and the SQL the server runs on it.
 */
public interface DbConnection
{
    /**
     * What one ACL or owner change did to one object: its entries before and after.
     */
    public static class LinkACLChangeReport implements Serializable
    {
        public DSHandle handle;
        public DSAclEntry[] before;
        public DSAclEntry[] after;

        public LinkACLChangeReport(DSHandle handle, DSAclEntry[] before, DSAclEntry[] after)
        {
            this.handle = handle;
            this.before = before;
            this.after = after;
        }
    }

    /**
     * Reads the selected properties of one object; a property the object lacks is left out of the
     * result. An object that doesn't exist throws DSException 3.
     */
    public DbResultItem loadProperties(DSHandle handle, DSSelectSet select, DbMembership membership)
        throws DSException;

    /**
     * The queued jobs, newest first: only those queued or running when inProgressOnly is true,
     * and only the user's when user is not null.
     */
    public DSBackgroundJobID[] getBackgroundJobIDs(boolean inProgressOnly, DSHandle user)
        throws DSException;

    /**
     * Queues a job of the type for the user, with its parameters as XML.
     */
    public DSBackgroundJobID submitBackgroundJob(int jobType, DSHandle user, String detail)
        throws DSException;

    /**
     * Counts the user's jobs, only those queued or running when inProgressOnly is true.
     */
    public int countBackgroundJobs(DSHandle user, boolean inProgressOnly) throws DSException;

    /**
     * Removes a job that is not running; a running one gives DSException 8.
     */
    public void destroyBackgroundJob(DSBackgroundJobID id) throws DSException;

    public DSBackgroundJobInfo getBackgroundJobInfo(DSBackgroundJobID id) throws DSException;

    /**
     * Records a job's state (0 running, 1 queued, 2 done, 3 failed) and the message of the
     * exception that ended it, if any.
     */
    public void setJobState(DSBackgroundJobID id, int state, Throwable lastException)
        throws DSException;

    public int getJobStateDetail(DSBackgroundJobID id) throws DSException;

    /**
     * Drops the work rows of jobs that are no longer queued or running.
     */
    public void cleanupJobTempTable() throws DSException;

    /**
     * Checks the arguments of an ACL job before it starts: the target must exist and every
     * principal named must be a user or group that exists; otherwise DSException 3.
     */
    public void aclOpParameterCheck(DSHandle target, DSAclEntry[] entriesToAdd,
                                    DSAclEntry[] entriesToRemove, DSHandle[] principalsToRemove)
        throws DSException;
}
