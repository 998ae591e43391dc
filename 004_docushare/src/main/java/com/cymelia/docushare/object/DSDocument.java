package com.cymelia.docushare.object;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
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

    /**
     * The MIME type of the preferred version's rendition, or null.
     */
    public String getContentType() throws DSException;

    /**
     * The size in bytes of the preferred version's files.
     */
    public long getSize() throws DSException;

    public int getVersionCount() throws DSException;

    public String getAbstract() throws DSException;

    public boolean getAutoMovePreferredVersion() throws DSException;

    /**
     * Whether the session may add versions (write permission).
     */
    public boolean getCanAddVersions() throws DSException;

    public boolean getIsInteract() throws DSException;

    /**
     * Whether the document was made as a placeholder for content still to come.
     */
    public boolean getIsPlaceholder() throws DSException;

    /**
     * Whether a draft-containment link leads to the document.
     */
    public boolean isDraft() throws DSException;

    public boolean isLocked() throws DSException;

    /**
     * The principal that locked the document, or null.
     */
    public DSLoginPrincipal getLockedBy(DSSelectSet select) throws DSException;

    /**
     * Locks the document for the session's principal.
     */
    public void lock() throws DSException;

    /**
     * The other documents whose files are the same as this one's.
     */
    public DSObjectIterator getDuplicates(DSSelectSet select) throws DSException;
}
