package com.cymelia.docushare.object;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;

/**
 * One version of a document.
 */
public interface DSVersion extends DSObject
{
    /**
     * The files of the version's rendition.
     */
    public DSContentElement[] getContentElements() throws DSException;
}
