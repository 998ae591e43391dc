package com.cymelia.docushare.recordsmgmt;

public class DSRMEPropertyBean {
}
