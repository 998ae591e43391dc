package com.cymelia.docushare.workflow;

public class WorkflowConfigBean {
}
