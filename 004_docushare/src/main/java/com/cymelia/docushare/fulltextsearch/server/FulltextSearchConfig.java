package com.cymelia.docushare.fulltextsearch.server;

public class FulltextSearchConfig {
}
