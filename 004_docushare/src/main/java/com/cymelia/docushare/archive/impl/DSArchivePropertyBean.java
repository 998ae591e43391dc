package com.cymelia.docushare.archive.impl;

public class DSArchivePropertyBean {
}
