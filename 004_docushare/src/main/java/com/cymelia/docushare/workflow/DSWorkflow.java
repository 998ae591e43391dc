package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * One workflow: its id, its attributes (owner, subject, body …) and its root task.
 */
public interface DSWorkflow
{
    public DSWorkflowID getDSWorkflowID();

    public void setAttribute(String name, Object value) throws DSException;

    public DSTask getRootTask() throws DSException;
}
