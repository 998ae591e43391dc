/*
 * Runs browser-style requests against the shared web app with a fresh Client per test, so each
 * test starts without cookies and signs in only when it needs to. start creates, through an admin
 * session, a Reports collection holding a Quarterly document whose single text file is 21 bytes.
 * The tests cover the sign-in redirect and its errors, and the session cookie being set and
 * cleared. They also cover object and missing-object pages, whole and ranged downloads, requests
 * with the dsaxess user agent and XML bodies, and old or refused URL forms.
 */
package jp.co.beltelio.docushare.amber;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.property.DSProperties;

import java.io.File;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web app in Jetty against the object server: sign-in and out, template pages, downloads,
 * XML clients and URL handling.
 */
public class WebAppTest {

    /**
     * Collection created once for the class; its page must list the document.
     */
    private static DSHandle reports;
    /**
     * The document inside reports, used by the download test.
     */
    private static DSHandle document;

    @BeforeClass
    public static void start() throws Exception {
        WebTestServer.start();
        DSSession admin = WebTestServer.admin();
        DSProperties c = admin.getDSClass("Collection").createPrototype();
        c.setPropValue("title", "Reports");
        reports = admin.createObject(c, null, null, null, null);
        File f = new File(Files.createTempDirectory("web").toFile(), "a.txt");
        // Ten digits, ten letters and a newline make 21 bytes, which the ranged download reports
        // as its total length.
        Files.write(f.toPath(), "0123456789abcdefghij\n".getBytes("UTF-8"));
        document = admin.createDocument(proto(admin, "Document", "Quarterly"), proto(admin, "Version", "v1"),
            proto(admin, "Rendition", "r1"), new DSContentElement[] { new FileContentElement(f.getPath(), false) },
            "text/plain", "containment", admin.getObject(reports), null, null);
    }

    private static DSProperties proto(DSSession s, String className, String title) throws Exception {
        DSProperties p = s.getDSClass(className).createPrototype();
        p.setPropValue("title", title);
        return p;
    }

    @Test
    public void signsInAndOut() throws Exception {
        WebTestServer.Client browser = new WebTestServer.Client();
        // Without a session cookie the home page redirects to the login page.
        HttpResponse<String> home = browser.get("/dsweb/HomePage");
        assertEquals(302, home.statusCode());
        assertTrue(home.headers().firstValue("Location").get().endsWith("/dsweb/Login"));
        assertTrue(browser.get("/dsweb/Login").body().contains("name=\"password\""));

        // A wrong password and an empty user name each return the login page with a message.
        assertTrue(browser.post("/dsweb/ApplyLogin", "username=admin&password=wrong").body()
            .contains("The user name or password is not correct."));
        assertTrue(browser.post("/dsweb/ApplyLogin", "username=&password=x").body()
            .contains("The field username is required."));

        HttpResponse<String> in = browser.signIn();
        assertEquals(302, in.statusCode());
        assertTrue(in.headers().firstValue("Location").get().endsWith("/dsweb/HomePage"));
        // A successful sign-in sets the AmberUser cookie, which the Client's cookie manager then
        // sends on.
        assertTrue(in.headers().firstValue("Set-Cookie").get().startsWith("AmberUser="));
        assertTrue(browser.get("/dsweb/HomePage").body().contains("Sign out"));

        HttpResponse<String> out = browser.get("/dsweb/Logout");
        // Logout expires the cookie with Max-Age=0, so the next home page request redirects again.
        assertTrue(out.headers().firstValue("Set-Cookie").get().contains("Max-Age=0"));
        assertEquals(302, browser.get("/dsweb/HomePage").statusCode());
    }

    @Test
    public void showsObjectPagesAndNotFound() throws Exception {
        WebTestServer.Client browser = new WebTestServer.Client();
        browser.signIn();
        String page = browser.get("/dsweb/Services/" + reports).body();
        assertTrue(page.contains("<h1>Reports</h1>"));
        assertTrue(page.contains("Quarterly"));
        // A handle with no object behind it renders a page saying it does not exist.
        assertTrue(browser.get("/dsweb/Services/Collection-99999").body().contains("does not exist"));
    }

    @Test
    public void downloadsFilesAndRanges() throws Exception {
        WebTestServer.Client browser = new WebTestServer.Client();
        browser.signIn();
        HttpResponse<String> file = browser.get("/dsweb/Get/" + document + "/a.txt");
        assertEquals(200, file.statusCode());
        assertEquals("text/plain", file.headers().firstValue("Content-Type").get());
        assertEquals("0123456789abcdefghij\n", file.body());

        HttpResponse<String> part = browser.send(WebTestServer.request("/dsweb/Get/" + document + "/a.txt")
            .header("Range", "bytes=0-9"));
        // bytes=0-9 asks for the first ten bytes; the 206 body carries its own Content-Range part
        // header, 0-9 of 21, followed by 0123456789.
        assertEquals(206, part.statusCode());
        assertTrue(part.body().contains("Content-Range: bytes 0-9/21\r\n\r\n0123456789\r\n"));
    }

    @Test
    public void servesXmlClients() throws Exception {
        WebTestServer.Client client = new WebTestServer.Client();
        // Signing in with the dsaxess user agent is answered with 200 and a version header instead
        // of the browser redirect.
        HttpResponse<String> login = client.send(WebTestServer.request("/dsweb/Login").header("User-Agent", "dsaxess")
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString("username=admin&password=admin")));
        assertEquals(200, login.statusCode());
        assertTrue(login.headers().firstValue("DocuShare-Version").isPresent());
        // PROPFIND has no shortcut on the builder, so it is set by name with an empty body.
        HttpResponse<String> server = client.send(WebTestServer.request("/dsweb/PROPFIND/server")
            .header("User-Agent", "dsaxess").method("PROPFIND", HttpRequest.BodyPublishers.noBody()));
        assertTrue(server.body().contains("<server id=\"localhost:"));

        // This request sends no dsaxess user agent but uses the same Client's session cookie; the
        // XML body adds a collection, and the answer echoes its title.
        HttpResponse<String> added = client.send(WebTestServer.request("/dsweb/ApplyAdd/" + reports)
            .header("Content-Type", "application/xml")
            .POST(HttpRequest.BodyPublishers.ofString("<add><class>Collection</class><title>By XML</title></add>")));
        assertTrue(added.body().contains("<title>By XML</title>"));
    }

    @Test
    public void handlesLegacyAndRefusedUrls() throws Exception {
        WebTestServer.Client browser = new WebTestServer.Client();
        // OPTIONS on a download URL is refused with 405, without signing in.
        assertEquals(405, browser.send(WebTestServer.request("/dsweb/Get/Document-1")
            .method("OPTIONS", HttpRequest.BodyPublishers.noBody())).statusCode());
        // An old History URL on a File handle redirects to ViewVersions with the same number as a
        // Document handle, so File-12 becomes Document-12.
        HttpResponse<String> history = browser.get("/dsweb/History/File-12");
        assertEquals(302, history.statusCode());
        assertTrue(history.headers().firstValue("Location").get().endsWith("/dsweb/ViewVersions/Document-12/"));
    }
}
