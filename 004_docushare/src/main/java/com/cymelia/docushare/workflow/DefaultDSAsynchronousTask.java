package com.cymelia.docushare.workflow;

/**
 * A task that runs by itself (a notification …) once its predecessors end.
 */
public interface DefaultDSAsynchronousTask extends DSTask
{
}
