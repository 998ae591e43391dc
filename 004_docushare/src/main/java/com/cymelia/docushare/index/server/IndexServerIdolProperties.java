package com.cymelia.docushare.index.server;

public class IndexServerIdolProperties {
}
