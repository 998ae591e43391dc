/*
 * Checks a document's page in the web app: the download link and size of its current file, its
 * versions newest first, locking through the Lock command, and the XML list of documents with the
 * same content. Setup makes a shelf collection holding two documents. "Spec" has a first version
 * holding "one" and a second holding "two", and "Copy" has one file holding "two", so Copy is the
 * similar document to find. content() writes each file, and proto() gives each object its title.
 */
package jp.co.beltelio.docushare.amber.object;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSProperties;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import jp.co.beltelio.docushare.amber.WebTestServer;

import org.junit.Test;

/**
 * A document's page through the web app: its download URL and versions, its lock, and the
 * documents with the same content.
 */
public class DocumentViewTest {

    @Test
    public void showsDocumentLocksItAndFindsSimilar() throws Exception {
        WebTestServer.start();
        DSSession admin = WebTestServer.admin();
        DSHandle shelf = admin.createObject(proto(admin, "Collection", "Shelf"), null, null, null, null);
        // The first version holds "one"; the addVersion call below makes "two" current, which the
        // download and size checks rely on.
        DSHandle spec = admin.createDocument(proto(admin, "Document", "Spec"), proto(admin, "Version", "First draft"),
            proto(admin, "Rendition", "r1"), content("spec.txt", "one"), "text/plain", "containment",
            admin.getObject(shelf), null, null);
        ((DSDocument) admin.getObject(spec)).addVersion(proto(admin, "Version", "Second draft"),
            proto(admin, "Rendition", "r2"), content("spec.txt", "two"));
        DSHandle copy = admin.createDocument(proto(admin, "Document", "Copy"), proto(admin, "Version", "v1"),
            proto(admin, "Rendition", "r1"), content("copy.txt", "two"), "text/plain", "containment",
            admin.getObject(shelf), null, null);
        WebTestServer.Client browser = new WebTestServer.Client();
        browser.signIn();

        String page = browser.get("/dsweb/Services/" + spec).body();
        // "two" is 3 bytes in UTF-8, hence "(3 bytes)"; the page is passed as the message so a
        // failure shows it.
        assertTrue(page, page.contains("<a href=\"/dsweb/Get/" + spec + "/spec.txt\">spec.txt</a> (3 bytes)"));
        // The page must list versions newest first.
        assertTrue(page.indexOf("Second draft") < page.indexOf("First draft"));
        assertEquals("two", browser.get("/dsweb/Get/" + spec + "/spec.txt").body());

        // Empty POST body; the lock goes to the signed-in browser user, which the next check
        // requires to be the admin session's principal.
        assertTrue(browser.post("/dsweb/Lock/" + spec, "").body().contains("Locked by Administrator"));
        assertEquals(admin.getLoginPrincipalHandle(),
            ((DSDocument) admin.getObject(spec)).getLockedBy(null).getHandle());
        assertTrue(browser.get("/dsweb/Services/" + spec).body().contains("Locked by Administrator"));

        HttpResponse<String> similar = browser.get("/dsweb/Resource/" + spec + "/similarDocuments");
        assertTrue(similar.headers().firstValue("Content-Type").get().startsWith("application/xml"));
        // Copy matches because its content equals Spec's current version, not its first one.
        assertTrue(similar.body(), similar.body().contains("<object classname=\"Document\" handle=\"" + copy + "\" />"));
    }

    private static DSContentElement[] content(String name, String text) throws Exception {
        // A fresh temp directory for each call lets two elements share the file name "spec.txt".
        File f = new File(Files.createTempDirectory("doc").toFile(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return new DSContentElement[] { new FileContentElement(f.getPath(), false) };
    }

    /**
     * A prototype of the class with only its title set, enough for the create calls here.
     */
    private static DSProperties proto(DSSession s, String className, String title) throws Exception {
        DSProperties p = s.getDSClass(className).createPrototype();
        p.setPropValue("title", title);
        return p;
    }
}
