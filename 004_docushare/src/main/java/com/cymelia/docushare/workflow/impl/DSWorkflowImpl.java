/*
 * Acts for one stored Workflow object. Its id comes from the object's handle index, each attribute
 * write is saved at once, and the root task is found through the rootTask link.
 */
package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;

/**
 * A workflow kept as a Workflow object: its number is the object's index, its attributes are
 * the object's properties.
 */
public class DSWorkflowImpl implements DSWorkflow
{
    private final DSObject mObject;

    public DSWorkflowImpl(DSObject object)
    {
        mObject = object;
    }

    public DSWorkflowID getDSWorkflowID()
    {
        return new DSWorkflowID((int)mObject.getHandle().getIndex());
    }

    public void setAttribute(String name, Object value) throws DSException
    {
        // Saves on every call, so setting several attributes costs one save each.
        mObject.set(name, value);
        mObject.save();
    }

    public DSTask getRootTask() throws DSException
    {
        // Takes the first rootTask destination and builds the task by reflection from its
        // taskClass property, the class name stored when the task was created.
        DSObjectIterator roots = mObject.getDestinations("rootTask", 1, new DSSelectSet("taskClass"));
        DSObject root = roots.nextObject();
        return (DSTask)DSWorkflowManagerImpl.instance((String)root.get("taskClass"), root);
    }
}
