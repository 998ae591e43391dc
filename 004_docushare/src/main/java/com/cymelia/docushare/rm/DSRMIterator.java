/*
 * Walks a sequence of records once; next returns each item typed as Object.
 */
package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;

/**
 * Records walked once.
 */
public interface DSRMIterator
{
    public boolean hasNext() throws DSException;

    public Object next() throws DSException;
}
