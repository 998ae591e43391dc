package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSObject;

/**
 * A task that holds other tasks, as a workflow's root task does.
 */
public class DefaultDSSynchronousTaskImpl extends DSTaskImpl
{
    public DefaultDSSynchronousTaskImpl(DSObject object)
    {
        super(object);
    }
}
