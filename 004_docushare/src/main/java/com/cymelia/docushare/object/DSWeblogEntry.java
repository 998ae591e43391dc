package com.cymelia.docushare.object;

import com.cymelia.docushare.DSObject;

/**
 * One entry of a weblog.
 */
public interface DSWeblogEntry extends DSObject
{
}
