package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

/**
 * Searches the objects below the collection the command names (the whole site without one) for
 * titles that contain the posted "title", in the order of "sort_key" and "sort_order"
 * (WebRequest.getSortSpec). The query is kept as XML in the paging value "xml_query" of
 * SearchPaging for the collection (or "Site"), where the page SearchResults finds it; a request
 * without a title shows the kept query again, as the page's paging links ask.
 */
public class ApplySearch implements WebCommand {

    // the most results a search finds
    private static final int LIMIT = 1000;

    public void run(WebRequest request) throws DSWebException, DSException {
        DSHandle handle = request.getHandle();
        String container = handle == null ? "Site" : handle.toString();
        String title = request.getParameter("title");
        if (title != null) {
            String sortKey = request.getParameter("sort_key");
            DSQuery query = new DSQuery(DSQuery.matches("title", "*" + title + "*"), null,
                handle == null ? null : new DSCollectionScope(new DSHandle[] { handle }), null,
                sortKey == null || sortKey.isEmpty() ? null : request.getSortSpec(sortKey, request.getParameter("sort_order")),
                LIMIT);
            request.getVDFSession().setPagingValue(container, "SearchPaging", "xml_query", query.toXML());
        }
        VDFSimpleObject result = new VDFSimpleObject();
        result.put("handle", container);
        request.forwardTo("SearchResults", result);
    }
}
