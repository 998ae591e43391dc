package com.cymelia.docushare;

/**
 * One result of a query.
 */
public interface DSResultItem
{
    public DSObject getObject();
}
