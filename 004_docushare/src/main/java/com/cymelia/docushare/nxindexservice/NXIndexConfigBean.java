package com.cymelia.docushare.nxindexservice;

public class NXIndexConfigBean {
}
