package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.workflow.DSTask;

/**
 * A task kept as a WorkflowTask object: its principal is the property "resource", its
 * predecessors the destinations of its "predecessor" links.
 */
public abstract class DSTaskImpl implements DSTask
{
    private final DSObject mObject;

    protected DSTaskImpl(DSObject object)
    {
        mObject = object;
    }

    DSObject getObject()
    {
        return mObject;
    }

    protected void setProperty(String name, Object value) throws DSException
    {
        mObject.set(name, value);
        mObject.save();
    }

    public void setResource(DSHandle principal) throws DSException
    {
        setProperty("resource", principal);
    }

    public void addPredecessor(DSTask predecessor) throws DSException
    {
        mObject.addDestination("predecessor", ((DSTaskImpl)predecessor).getObject());
    }
}
