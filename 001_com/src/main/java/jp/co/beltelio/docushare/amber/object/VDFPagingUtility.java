package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSSelectLinkInfo;
import com.cymelia.docushare.DSSelectSet;

import java.util.Map;

import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * Paging helpers of the list pages: page range links, the last page test, and select sets that
 * also fetch linked objects. Paging values are kept in the session by scope and application.
 */
public class VDFPagingUtility {

    private final VDFSession session;

    public VDFPagingUtility(VDFSession session) {
        this.session = session;
    }

    /**
     * Returns a select set of the properties that also fetches, with the same properties, the
     * objects at the given link types (none if null).
     */
    public DSCompoundSelectSet createDSCompoundSelectSet(DSSelectSet select, String[] linkTypes) {
        DSSelectLinkInfo[] links = null;
        if (linkTypes != null) {
            links = new DSSelectLinkInfo[] { new DSSelectLinkInfo(linkTypes, 0,
                new DSCompoundSelectSet(select, false, false, false, null, null)) };
        }
        return new DSCompoundSelectSet(select, false, false, false, links, null);
    }

    public String rangeSelectionWithShowAll(int offset, int pageSize, int total) {
        return rangeSelectionWithShowAll(offset, pageSize, total, "");
    }

    /**
     * Returns links to each page ("1-10 11-20 21-25"; the current one in bold, not a link) and,
     * when there is more than one page, a link "1-25" to all on one page. Each link gives offset
     * and page_size, followed by the query parameters in field (if any).
     */
    public String rangeSelectionWithShowAll(int offset, int pageSize, int total, String field) {
        StringBuilder out = new StringBuilder();
        for (int start = 0; start < total; start += pageSize) {
            String label = (start + 1) + "-" + Math.min(start + pageSize, total);
            out.append(start == offset ? "<b>" + label + "</b>" : link(start, pageSize, field, label)).append(' ');
        }
        if (total > pageSize) {
            out.append(link(0, total, field, "1-" + total));
        }
        return out.toString().trim();
    }

    private static String link(int offset, int pageSize, String field, String label) {
        String query = "?offset=" + offset + "&amp;page_size=" + pageSize
            + (field == null || field.isEmpty() ? "" : "&amp;" + field.replace("&", "&amp;").replace("\"", "&quot;"));
        return "<a href=\"" + query + "\">" + label + "</a>";
    }

    /**
     * Returns true if the page at "offset" (0 if absent) shows the last items: the page size and
     * the total are the paging values of "scope" and "application" (default Site, SearchPaging),
     * the page size overridden by "page_size".
     */
    public boolean isLastPage(Map args) {
        String scope = args.get("scope") == null ? "Site" : (String) args.get("scope");
        String application = args.get("application") == null ? "SearchPaging" : (String) args.get("application");
        int offset = args.get("offset") == null ? 0 : Integer.parseInt((String) args.get("offset"));
        int pageSize = args.get("page_size") == null
            ? session.getPagingValue_int(scope, application, "page_size", 0)
            : Integer.parseInt((String) args.get("page_size"));
        return offset + pageSize >= session.getPagingValue_int(scope, application, "total", 0);
    }
}
