package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * Creates workflows (a root task with child tasks linked as predecessors) and starts them; the
 * workflow and task kinds are named by their implementation class names.
 */
public interface DSWorkflowManager
{
    public DSWorkflow createWorkflow(String name, String workflowClassName, String rootTaskClassName)
        throws DSException;

    public DSTask addChildTask(DSTask parent, String taskClassName, String name) throws DSException;

    public void activateWorkflow(DSWorkflow workflow) throws DSException;
}
