package com.cymelia.docushare.search.server;

public class SearchServerIdolProperties {
}
