package com.cymelia.docushare;

public interface DSSearchResultSet {
}
