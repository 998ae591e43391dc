package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.workflow.DefaultDSAsynchronousTask;

/**
 * A task that runs by itself (a notification …) once its predecessors end.
 */
public class DefaultDSAsynchronousTaskImpl extends DSTaskImpl implements DefaultDSAsynchronousTask
{
    public DefaultDSAsynchronousTaskImpl(DSObject object)
    {
        super(object);
    }
}
