/*
 * Adds document behaviour on top of DSObjectImpl. Versions are the "version" link destinations,
 * and the content, size, type and file name all come from the preferred version named in the
 * "preferred_version" property. Flags such as isInteract are read as properties, and a missing or
 * non-Boolean value reads as false.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.io.IOException;

/**
 * A document as a session read it.
 */
public class DSDocumentImpl extends DSObjectImpl implements DSDocument
{
    public DSDocumentImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }

    public DSHandle addVersion(DSProperties versionPrototype, DSProperties renditionPrototype,
                               DSContentElement[] content)
        throws DSException
    {
        // Stored straight into the read properties rather than the pending changes, so later reads
        // see the new version without a save, and save won't send it.
        DSHandle version = session.addVersion(getHandle(), versionPrototype, renditionPrototype, content, null, null);
        item.getProperties().put("preferred_version", version);
        return version;
    }

    public DSObjectIterator getVersions(DSSelectSet select) throws DSException
    {
        return getDestinations("version", 0, select);
    }

    public DSVersion getPreferredVersion(DSSelectSet select) throws DSException
    {
        DSHandle preferred = (DSHandle)get("preferred_version");
        // Returns null when the document has no preferred version; otherwise the object comes from
        // the session with the given select set.
        return preferred == null ? null : (DSVersion)session.getObject(preferred, select);
    }

    public DSContentElement[] getContentElements() throws DSException
    {
        DSVersion v = getPreferredVersion(DSSelectSet.NO_PROPERTIES);
        return v == null ? new DSContentElement[0] : v.getContentElements();
    }

    public String getContentType() throws DSException
    {
        DSVersion v = getPreferredVersion(DSSelectSet.NO_PROPERTIES);
        if (v == null) return null;
        // Only the first rendition link is read (max count 1). No version or no rendition gives
        // null.
        DSObjectIterator r = v.getDestinations("rendition", 1, new DSSelectSet("mimetype"));
        return r.hasNext() ? (String)r.nextObject().get("mimetype") : null;
    }

    public long getSize() throws DSException
    {
        DSContentElement[] files = getContentElements();
        long size = 0;
        try {
            // Sums the lengths of the preferred version's files, so a document without a preferred
            // version has size 0. An IOException from a length becomes DSException code 9.
            for (int i = 0; i < files.length; i++) size += files[i].getContentLength();
        } catch (IOException e) {
            throw new DSException(9, "Can't read the content length: " + e.getMessage(), e);
        }
        return size;
    }

    public int getVersionCount() throws DSException
    {
        return getDestinationCount("version");
    }

    public String getAbstract() throws DSException
    {
        return (String)get("abstract");
    }

    public boolean getAutoMovePreferredVersion() throws DSException
    {
        return Boolean.TRUE.equals(get("autoMovePreferredVersion"));
    }

    public boolean getCanAddVersions() throws DSException
    {
        return checkPermissions(1);
    }

    public boolean getIsInteract() throws DSException
    {
        return Boolean.TRUE.equals(get("isInteract"));
    }

    public boolean getIsPlaceholder() throws DSException
    {
        return Boolean.TRUE.equals(get("isPlaceholder"));
    }

    public boolean isDraft() throws DSException
    {
        // Counts every draftContainment source, readable or not, since readableOnly is false.
        return getSourceCount("draftContainment", false) > 0;
    }

    public boolean isLocked() throws DSException
    {
        return get("locked_by") != null;
    }

    public DSLoginPrincipal getLockedBy(DSSelectSet select) throws DSException
    {
        DSHandle by = (DSHandle)get("locked_by");
        // A null select set reads no properties.
        return by == null ? null : (DSLoginPrincipal)session.getObject(by, select == null ? DSSelectSet.NO_PROPERTIES : select);
    }

    public void lock() throws DSException
    {
        set("locked_by", session.getLoginPrincipalHandle());
        // save sends every pending change of this object, not only locked_by. If the server call
        // fails, the change stays pending.
        save();
    }

    /**
     * The other documents whose preferred files have the same bytes.
     */
    public DSObjectIterator getDuplicates(DSSelectSet select) throws DSException
    {
        return iterator(session.findDuplicates(getHandle()), select);
    }

    public String getOriginalFileName() throws DSException
    {
        DSContentElement[] files = getContentElements();
        // Returns the name of the first file of the preferred version, or null when there are no
        // files.
        return files.length == 0 ? null : files[0].getPreferredFileName();
    }
}
