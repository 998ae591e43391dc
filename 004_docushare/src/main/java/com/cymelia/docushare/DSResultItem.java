package com.cymelia.docushare;

/**
 * One result of a query.
 */
public interface DSResultItem
{
    public DSObject getObject();

    /**
     * The passage of a full-text hit, or null.
     */
    public String getSnippet();
}
