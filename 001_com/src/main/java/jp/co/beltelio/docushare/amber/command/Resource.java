package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import java.io.IOException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.Restful;

/**
 * Answers a resource of an object's view as XML: /dsweb/Resource/&lt;handle&gt;/&lt;name&gt;
 * gives the view's get("/&lt;name&gt;") (Restful), e.g. "properties", or "similarDocuments" of
 * a document.
 */
public class Resource implements WebCommand {

    public void run(WebRequest request) throws DSWebException, DSException {
        String[] args = request.getArguments();
        if (args.length < 2) {
            throw new DSWebIncompleteException("resource");
        }
        Restful view = (Restful) request.getVDFObject(request.getHandle());
        try {
            request.respondXMLDocument(view.get("/" + args[1]));
        } catch (IOException e) {
            throw new DSWebSystemException(e);
        }
    }
}
