package com.cymelia.docushare.workflow;

import com.cymelia.docushare.DSException;

/**
 * A task routed to a principal (an approval …), with a callback class run when it ends.
 */
public interface DSRoutingTask extends DSTask
{
    public void setType(String type) throws DSException;

    public void setDSTaskCallback(String callbackClassName) throws DSException;
}
