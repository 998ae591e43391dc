package com.cymelia.docushare.object;

import com.cymelia.docushare.DSObject;

/**
 * A page of a wiki.
 */
public interface DSWikiPage extends DSObject
{
}
