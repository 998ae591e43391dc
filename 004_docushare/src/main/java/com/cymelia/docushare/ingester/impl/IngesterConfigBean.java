package com.cymelia.docushare.ingester.impl;

public class IngesterConfigBean {
}
