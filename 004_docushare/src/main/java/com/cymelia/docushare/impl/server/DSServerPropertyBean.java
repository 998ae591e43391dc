package com.cymelia.docushare.impl.server;

public class DSServerPropertyBean {
}
