package com.cymelia.docushare;

/**
 * The results of a query, walked once.
 */
public interface DSResultIterator
{
    public boolean hasNext() throws DSException;

    public DSResultItem nextObject() throws DSException;

    /**
     * How many objects matched, before the offset and count were applied.
     */
    public int getUnconstrainedTotal() throws DSException;

    /**
     * Whether the full-text index was still being built when the query ran.
     */
    public boolean getIndexingInProgress() throws DSException;

    /**
     * Releases the results that the server keeps.
     */
    public void close() throws DSException;
}
