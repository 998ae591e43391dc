package com.cymelia.docushare.object;

import com.cymelia.docushare.DSException;

/**
 * A weblog: a collection of entries; in a moderated one, entries of those who may not write it
 * wait as drafts for approval.
 */
public interface DSWeblog extends DSCollection
{
    public boolean getIsModerated() throws DSException;
}
