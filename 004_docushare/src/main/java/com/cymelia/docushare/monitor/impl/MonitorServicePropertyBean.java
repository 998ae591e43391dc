package com.cymelia.docushare.monitor.impl;

public class MonitorServicePropertyBean {
}
