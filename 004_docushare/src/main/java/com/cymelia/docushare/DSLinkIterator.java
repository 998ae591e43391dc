package com.cymelia.docushare;

public interface DSLinkIterator {
}
