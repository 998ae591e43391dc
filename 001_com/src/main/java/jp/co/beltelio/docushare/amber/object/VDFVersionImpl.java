/*
 * Reads a document version's first content element as UTF-8 text through the wrapped repository
 * object. The element is opened, read whole and then closed even if the read fails, and an I/O
 * failure becomes a DSWebSystemException naming the version's handle.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSVersion;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * The view of a document version.
 */
public class VDFVersionImpl extends VDFRestfulObjectImpl implements VDFVersion {

    public VDFVersionImpl(DSObject dsobject, VDFSession session) {
        super(dsobject, session);
    }

    /**
     * Returns the text (UTF-8) of the version's first file, or "" if it has none.
     */
    public String get_content() throws DSException, DSWebException {
        // The cast needs the wrapped object to be a version, or it throws ClassCastException.
        DSContentElement[] elements = ((DSVersion) dsobject).getContentElements();
        if (elements == null || elements.length == 0) {
            return "";
        }
        try {
            elements[0].open();
            try {
                return new String(elements[0].readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                // Closing in finally frees the element even when readAllBytes throws.
                elements[0].close();
            }
        } catch (IOException e) {
            // The handle text shows which version could not be read.
            throw new DSWebSystemException(dsobject.getHandle().toString(), e);
        }
    }
}
