package com.cymelia.docushare.monitor;

public class SystemState {
}
