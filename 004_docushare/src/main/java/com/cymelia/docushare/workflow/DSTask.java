package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

/**
 * One task of a workflow: the principal it is for, and the tasks that must end before it runs.
 */
public interface DSTask
{
    public void setResource(DSHandle principal) throws DSException;

    public void addPredecessor(DSTask predecessor) throws DSException;
}
