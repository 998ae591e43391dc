package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.workflow.DSRoutingTask;

/**
 * A task routed to a principal (an approval …); its type and callback class are the properties
 * "taskType" and "callback".
 */
public class DSRoutingTaskImpl extends DSTaskImpl implements DSRoutingTask
{
    public DSRoutingTaskImpl(DSObject object)
    {
        super(object);
    }

    public void setType(String type) throws DSException
    {
        setProperty("taskType", type);
    }

    public void setDSTaskCallback(String callbackClassName) throws DSException
    {
        setProperty("callback", callbackClassName);
    }
}
