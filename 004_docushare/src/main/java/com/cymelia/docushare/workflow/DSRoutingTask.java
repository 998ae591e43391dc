package com.cymelia.docushare.workflow;

public interface DSRoutingTask {
}
