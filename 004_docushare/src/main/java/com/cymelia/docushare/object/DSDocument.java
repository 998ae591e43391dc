package com.cymelia.docushare.object;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.property.DSProperties;

/**
 * A document: versions, each with a rendition holding the files.
 */
public interface DSDocument extends DSObject
{
    /**
     * Adds a version with its rendition holding the content, and returns the version's handle.
     */
    public DSHandle addVersion(DSProperties versionPrototype, DSProperties renditionPrototype,
                               DSContentElement[] content)
        throws DSException;
}
