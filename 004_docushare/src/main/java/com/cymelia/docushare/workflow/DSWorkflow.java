package com.cymelia.docushare.workflow;

public interface DSWorkflow {
}
