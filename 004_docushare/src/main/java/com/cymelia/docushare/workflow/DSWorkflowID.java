/*
 * Wraps a workflow's number; it has no equals or hashCode of its own, so compare IDs with
 * getValue().
 */
package com.cymelia.docushare.workflow;

import java.io.Serializable;

/**
 * The number of a workflow.
 */
public class DSWorkflowID implements Serializable
{
    static final long serialVersionUID = 1L;

    private final int value;

    public DSWorkflowID(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
