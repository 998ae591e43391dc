package com.cymelia.docushare.workflow;

/**
 * A task that ends as soon as one of its predecessors ends.
 */
public interface DSOrTask extends DSTask
{
}
