package com.cymelia.docushare;

import java.io.Serializable;

/**
 * What the queue holds for one background job: its type (0 modify ACL, 1 expunge, 2 restore,
 * 3 replace ACL, 4 delete user and objects, 5 delete user and reassign, 6 delete objects,
 * 7 change owner), its state (-1 queued, 0 running, 2 done, 3 failed), the user who asked for it
 * its parameters as XML, and the message of the error that ended it, if any.
 */
public class DSBackgroundJobInfo implements Serializable
{
    static final long serialVersionUID = 1L;

    private final DSBackgroundJobID backgroundID;
    private final int jobType;
    private final int jobState;
    private final DSHandle userHandle;
    private final String jobDetail;
    private final String errorMessage;

    public DSBackgroundJobInfo(DSBackgroundJobID backgroundID, int jobType, int jobState,
                               DSHandle userHandle, String jobDetail, String errorMessage)
    {
        this.errorMessage = errorMessage;
        this.backgroundID = backgroundID;
        this.jobType = jobType;
        this.jobState = jobState;
        this.userHandle = userHandle;
        this.jobDetail = jobDetail;
    }

    public DSBackgroundJobID getBackgroundID()
    {
        return backgroundID;
    }

    public int getJobType()
    {
        return jobType;
    }

    public int getJobState()
    {
        return jobState;
    }

    public DSHandle getUserHandle()
    {
        return userHandle;
    }

    public String getJobDetail()
    {
        return jobDetail;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
