/*
 * Checks that a search posted to ApplySearch and a SavedQuery object give the same paged results.
 * One collection gets four documents, created in the order "Report C", "Memo", "Report A", "Report
 * B". A search for reports must therefore find 3, sorted by title into A and B on page one and C
 * on page two, with a page size of 2. assertPages holds the checks both searches must pass.
 */
package jp.co.beltelio.docushare.amber.object;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSSortSpec;

import java.io.File;
import java.nio.file.Files;

import jp.co.beltelio.docushare.amber.WebTestServer;

import org.junit.Test;

/**
 * Search results through the web app: a stored search and a saved query, page by page.
 */
public class SearchResultsTest {

    @Test
    public void pagesStoredSearchAndSavedQuery() throws Exception {
        WebTestServer.start();
        DSSession admin = WebTestServer.admin();
        DSHandle box = admin.createObject(proto(admin, "Collection", "Search box"), null, null, null, null);
        for (String title : new String[] { "Report C", "Memo", "Report A", "Report B" }) {
            File f = new File(Files.createTempDirectory("search").toFile(), "r.txt");
            Files.write(f.toPath(), title.getBytes("UTF-8"));
            admin.createDocument(proto(admin, "Document", title), proto(admin, "Version", "v1"),
                proto(admin, "Rendition", "r1"), new DSContentElement[] { new FileContentElement(f.getPath(), false) },
                "text/plain", "containment", admin.getObject(box), null, null);
        }
        WebTestServer.Client browser = new WebTestServer.Client();
        browser.signIn();

        // Only the first page carries the criteria; the second page is a GET with just an offset
        // and a page size, so the search posted first must be kept between the two requests.
        String first = browser.post("/dsweb/ApplySearch/" + box, "title=Report&sort_key=title&page_size=2").body();
        String second = browser.get("/dsweb/ApplySearch/" + box + "?offset=2&page_size=2").body();
        assertPages(first, second);

        DSProperties saved = proto(admin, "SavedQuery", "Reports");
        // The query matches titles against "*report*" within box, sorts on Object.title with a
        // limit of 100, and is stored as XML in the query property.
        saved.setPropValue("query", new DSQuery(DSQuery.matches("title", "*report*"), null,
            new DSCollectionScope(new DSHandle[] { box }), null,
            new DSSortSpec[] { new DSSortSpec("Object.title") }, 100).toXML());
        DSHandle query = admin.createObject(saved, null, null, null, null);
        assertPages(browser.get("/dsweb/SearchResults/" + query + "?page_size=2").body(),
                    browser.get("/dsweb/SearchResults/" + query + "?offset=2&page_size=2").body());
    }

    private static void assertPages(String first, String second) {
        // The first argument is the page itself, so a failed check prints it.
        assertTrue(first, first.contains("Search results: 3"));
        assertTrue(first.indexOf("Report A") < first.indexOf("Report B"));
        assertFalse(first.contains("Report C"));
        // Link to the next page: offset 2 with page size 2 covers result 3 of 3, shown as "3-3",
        // with the & escaped for HTML.
        assertTrue(first.contains("<a href=\"?offset=2&amp;page_size=2\">3-3</a>"));
        assertTrue(second, second.contains("Search results: 3"));
        assertTrue(second.contains("Report C"));
        // Memo never matches, and Report A must not come back on page two.
        assertFalse(second.contains("Report A") || second.contains("Memo"));
    }

    private static DSProperties proto(DSSession s, String className, String title) throws Exception {
        DSProperties p = s.getDSClass(className).createPrototype();
        p.setPropValue("title", title);
        return p;
    }
}
