package com.cymelia.docushare.workflow.impl;

import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.workflow.DSOrTask;

/**
 * A task that ends as soon as one of its predecessors ends.
 */
public class DSOrTaskImpl extends DSTaskImpl implements DSOrTask
{
    public DSOrTaskImpl(DSObject object)
    {
        super(object);
    }
}
