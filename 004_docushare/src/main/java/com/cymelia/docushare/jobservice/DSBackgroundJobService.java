package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbMembership;

/**
 * interface for the DocuShare background job system
 */
public interface DSBackgroundJobService {

    /**
     * interface call for getting the # of background jobs for a userid
     * @param userInfo session userinfo
     * @return integer count
     */
    public int getBackgroundJobCount(DSHandle userInfo) throws DSException;

    /**
     * interface call for getting the ids of the background jobs
     * @param queryInProgress passed through to the job query
     * @return job ids
     */
    public DSBackgroundJobID[] getBackgroundJobIDs(boolean queryInProgress) throws DSException;

    /**
     * interface call for getting the info for a background job
     * @param backgroundJobID job id
     * @return job info
     */
    public DSBackgroundJobInfo getBackgroundJobInfo(DSBackgroundJobID backgroundJobID) throws DSException;

    /**
     * interface call for destroying a background job
     * @param backgroundJobID job id
     * @param userInfo user info from session
     */
    public void destroyBackgroundJob(DSBackgroundJobID backgroundJobID, DSHandle userInfo) throws DSException;

    /**
     * interface call for adjusting the ACL entries on an object as a background operation.
     * @param handleToModify the object whose ACL is adjusted
     * @param entriesToAdd the new entries to be added/lifted.  May be null.
     * @param entriesToRemove the entries to be removed.
     * @param principalsToRemove the principals to be removed.
     * @param requestedCascade true for a deep operation, false for a shallow operation.
     * @param strictBreadth whether or not this is done as a strict breadth-first hierarchy.
     * @param jobDetails String documenting the job being requested.
     * @param dbConnection the caller's database connection
     * @return id for the user to refer to it in order to get to the status of their job
     * @throws DSException if anything prevents being able to store the job or to start it.
     */
    public DSBackgroundJobID modifyAclEntriesBackground(DSHandle handleToModify, DSAclEntry[] entriesToAdd, DSAclEntry[] entriesToRemove, DSHandle[] principalsToRemove, boolean requestedCascade, boolean strictBreadth, String jobDetails, DbMembership dbConnection) throws DSException;

    /**
     * interface call for expunging a group of objects as a background operation
     * @param targets the objects to be expunged.
     * @param alsoDeleteChildren if true, we will look at targets to see if we should also expunge their children.
     * @param jobDetails String documenting the job being requested.
     * @param dbConnection the caller's database connection
     * @return id for the user to refer to it in order to get to the status of their job
     * @throws DSException if anything prevents being able to store the job or to start it.
     */
    public DSBackgroundJobID expungeObjectsBackground(DSHandle[] targets, boolean alsoDeleteChildren, String jobDetails, DbMembership dbConnection) throws DSException;

    /**
     * interface call for restoring a group of objects as a background operation
     * @param targets the objects to be restored.
     * @param jobDetails String documenting the job being requested.
     * @param dbConnection the caller's database connection
     * @return id for the user to refer to it in order to get to the status of their job
     * @throws DSException if anything prevents being able to store the job or to start it.
     */
    public DSBackgroundJobID restoreObjectsBackground(DSHandle[] targets, String jobDetails, DbMembership dbConnection) throws DSException;

    /**
     * interface call for replacing the entire ACL.
     * @param target DSHandle for the object whose ACL we want to replace
     * @param replacementEntries ACL to replace the current ACL with
     * @param requestedCascade tells us if we have to do this one level or deep.
     * @param strictBreadth whether or not we're going to do this as a breadth-first hierarchy.
     * @param jobDetails String documenting the job being requested.
     * @param dbc caller's connection
     * @return id for the user to refer to it in order to get to the status of their job
     * @throws DSException if anything prevents being able to store the job or to start it.
     */
    public DSBackgroundJobID replaceAclEntriesBackground(DSHandle target, DSAclEntry[] replacementEntries, boolean requestedCascade, boolean strictBreadth, String jobDetails, DbMembership dbc) throws DSException;
}
