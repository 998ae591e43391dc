package com.cymelia.docushare.fulltextindex.server;

public class FulltextIndexConfig {
}
