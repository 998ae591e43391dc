package com.cymelia.docushare.object;

import com.cymelia.docushare.DSObject;

/**
 * A collection: an object that contains other objects.
 */
public interface DSCollection extends DSObject
{
}
