package com.cymelia.docushare.object;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.property.DSProperties;

/**
 * A document: versions, each with a rendition holding the files; the preferred version is the
 * one shown.
 */
public interface DSDocument extends DSObject
{
    /**
     * Adds a version with its rendition holding the content, makes it the preferred version, and
     * returns its handle.
     */
    public DSHandle addVersion(DSProperties versionPrototype, DSProperties renditionPrototype,
                               DSContentElement[] content)
        throws DSException;

    public DSObjectIterator getVersions(DSSelectSet select) throws DSException;

    public DSVersion getPreferredVersion(DSSelectSet select) throws DSException;

    /**
     * The preferred version's files.
     */
    public DSContentElement[] getContentElements() throws DSException;

    /**
     * The name of the preferred version's first file, or null.
     */
    public String getOriginalFileName() throws DSException;
}
