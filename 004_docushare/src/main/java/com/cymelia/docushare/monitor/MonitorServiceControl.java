package com.cymelia.docushare.monitor;

public interface MonitorServiceControl {
}
