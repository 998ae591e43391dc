/*
 * Edits MIME types through EditMimeTypesPage.jsp in the running web app and reads the results from
 * the "mimetypes" configuration. Before each test the Client signs in and the current
 * MimeTypesBean is kept in original. After each test, setConfig writes that bean back so one
 * test's saves don't reach the next. The snapshot must be taken before any submit, or restore
 * would write the edited state back.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import static org.junit.Assert.*;

import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.server.MimeType;
import com.cymelia.docushare.impl.server.MimeTypesBean;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import jp.co.beltelio.docushare.amber.WebTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing a MIME type with EditMimeTypesPage.jsp, saved in the server's "mimetypes" settings.
 */
public class MimeTypesPageTest {

    private static final String EDIT = "/jsp/admin/server/EditMimeTypesPage.jsp";

    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh Client, which
     * signIn logs in.
     */
    private final WebTestServer.Client browser = new WebTestServer.Client();
    private IConfigurable mimetypes;
    private MimeTypesBean original;

    @BeforeClass
    public static void start() throws Exception {
        WebTestServer.start();
    }

    @Before
    public void signIn() throws Exception {
        browser.signIn();
        mimetypes = (IConfigurable) DSConnect.connect("mimetypes", 2);
        original = (MimeTypesBean) mimetypes.getConfig("123");
    }

    @After
    public void restore() throws Exception {
        // Restores the snapshot even after a failed test, since @After runs regardless of the
        // test's outcome.
        mimetypes.setConfig(original, "123");
    }

    /** A page request from one of the web app's pages; a POST when there is a form. */
    private HttpResponse<String> send(String path, String form) throws Exception {
        HttpRequest.Builder request = WebTestServer.request(path)
            .header("Referer", "http://localhost:" + WebTestServer.port + "/jsp/admin/Main.jsp");
        if (form != null) {
            request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        }
        return browser.send(request);
    }

    /**
     * Reads the configuration again on each call, so it reflects the latest save.
     */
    private MimeType saved(String type) throws Exception {
        return ((MimeTypesBean) mimetypes.getConfig("123")).getMimeType(type);
    }

    @Test
    public void savesTheTextTypesIconAndExtensions() throws Exception {
        // The type goes in the query with its slash encoded as %2F.
        String form = send(EDIT + "?type=text%2Fplain", null).body();
        assertTrue(form.contains("name=\"Icon\" value=\"txt.gif\""));
        // the index service can index text, so its flag may be changed
        assertTrue(form.contains("name=\"index\" value=\"true\" checked>"));

        // txt%2C+text decodes to "txt, text", which is saved as two extensions; product is sent
        // empty.
        HttpResponse<String> save = send(EDIT, "type=text%2Fplain&Icon=text.png&BigIcon=text_big.png&product="
            + "&FileExtensions=txt%2C+text&submit=Save");
        // A successful save answers with a 302 to the MIME type list instead of showing the form
        // again.
        assertEquals(302, save.statusCode());
        assertTrue(save.headers().firstValue("Location").get().endsWith("/jsp/admin/server/MimeTypesPage.jsp"));
        assertEquals("text.png", saved("text/plain").getImage());
        assertArrayEquals(new String[] {"txt", "text"}, saved("text/plain").getExtensions());
        // The list shows the extensions joined as "txt, text" next to the icon.
        assertTrue(send("/jsp/admin/server/MimeTypesPage.jsp", null).body().contains("<td>txt, text</td><td>text.png</td>"));
    }

    @Test
    public void showsTheFormAgainWithTheFieldsError() throws Exception {
        // An empty Icon brings the form back with the error span right after the field.
        assertTrue(send(EDIT, "type=text%2Fplain&Icon=&BigIcon=&FileExtensions=txt&submit=Save").body()
            .contains("name=\"Icon\" value=\"\"></label> <span class=\"error\">A value is required.</span>"));
        // An icon name whose extension is not an image type is refused.
        assertTrue(send(EDIT, "type=text%2Fplain&Icon=txt.txt&BigIcon=&FileExtensions=txt&submit=Save").body()
            .contains("txt.txt is not an image file"));
        // Renaming application/msword to text/html through the mime field is refused because
        // text/html already exists.
        assertTrue(send(EDIT, "type=application%2Fmsword&mime=text%2Fhtml&Icon=doc.gif&BigIcon=&FileExtensions=doc&submit=Save")
            .body().contains("The MIME type text/html exists already."));
        // None of the refused submits changed the stored icons.
        assertEquals("txt.gif", saved("text/plain").getImage());
        assertEquals("doc.gif", saved("application/msword").getImage());
    }
}
