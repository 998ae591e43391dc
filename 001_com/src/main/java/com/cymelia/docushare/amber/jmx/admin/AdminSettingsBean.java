package com.cymelia.docushare.amber.jmx.admin;

public class AdminSettingsBean {
}
