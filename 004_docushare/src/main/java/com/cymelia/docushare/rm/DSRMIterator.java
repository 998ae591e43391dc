package com.cymelia.docushare.rm;

public interface DSRMIterator {
}
