package com.cymelia.docushare;

/**
 * All results of a query, as DSSession.search(query) returns them.
 */
public interface DSSearchResultSet
{
    public DSResultIterator iterator() throws DSException;

    public void close() throws DSException;
}
