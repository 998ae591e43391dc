/*
 * Streams one content file of a document or version. The object for the request's handle is
 * fetched and its content elements are listed. The first one whose preferred file name matches the
 * requested name, or simply the first when no name is given, goes to sendBinary with its MIME type
 * from getMimeType.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSVersion;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Sends a file of a document's preferred version or of a version: /dsweb/Get/&lt;handle&gt;/&lt;file
 * name&gt;, the first file when no name is given. A Range header gets the parts it asks for.
 */
public class Get implements WebCommand {

    public void run(WebRequest request) throws DSWebException, DSException {
        DSHandle handle = request.getHandle();
        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }
        DSObject object = request.getDSSession().getObject(handle);
        // Objects that are neither documents nor versions keep this empty array, so they end in
        // not_found_file rather than in a cast error.
        DSContentElement[] files = new DSContentElement[0];
        if (object instanceof DSDocument) {
            files = ((DSDocument) object).getContentElements();
        } else if (object instanceof DSVersion) {
            files = ((DSVersion) object).getContentElements();
        }
        String[] args = request.getArguments();
        for (int i = 0; i < files.length; i++) {
            // Names compare exactly and case-sensitively. With duplicate names the earliest
            // element wins, and the return stops after one file is sent.
            if (args.length < 2 || args[1].equals(files[i].getPreferredFileName())) {
                request.sendBinary(files[i], request.getMimeType(files[i]));
                return;
            }
        }
        throw new DSWebInfoException("not_found_file", handle.toString());
    }
}
