package com.cymelia.docushare.workflow;

import com.cymelia.docushare.impl.server.Attribute;

import java.io.Serializable;

/**
 * The settings of the workflow service ("WorkflowServer") as named values; LOGLEVEL is its
 * log level.
 */
public class WorkflowConfigBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private Attribute[] attributes = { new Attribute("LOGLEVEL", "INFO") };

    public Attribute[] getAttributes() { return attributes; }

    public void setAttributes(Attribute[] attributes) { this.attributes = attributes; }
}
