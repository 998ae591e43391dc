/*
 * Submits the document viewer settings through DocumentViewerPropertiesPage.jsp in the running web
 * app with a signed-in Client. It first reads the form, which shows the server host as localhost.
 * It then posts a non-numeric client port and checks the error span and that
 * documentViewer.properties is unchanged. Finally it posts port 3100 and checks both the
 * properties file and the yml in the temporary install folder.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.nio.file.Files;
import java.util.Properties;

import jp.co.beltelio.docushare.amber.WebTestServer;

import org.junit.Test;

/**
 * The document viewer's settings saved with DocumentViewerPropertiesPage.jsp.
 */
public class DocumentViewerPageTest {

    private static final String PAGE = "/jsp/admin/server/DocumentViewerPropertiesPage.jsp";

    private final WebTestServer.Client browser = new WebTestServer.Client();

    /**
     * The Referer names the admin main page. A null form sends a GET, and any other form sends it
     * as a URL-encoded POST body; the response body is returned.
     */
    private String send(String form) throws Exception {
        HttpRequest.Builder request = WebTestServer.request(PAGE)
            .header("Referer", "http://localhost:" + WebTestServer.port + "/jsp/admin/Main.jsp");
        if (form != null) {
            request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        }
        return browser.send(request).body();
    }

    /**
     * Only the client port varies; the install path is URL-encoded because it contains path
     * separators.
     */
    private static String form(String clientPort, File install) throws Exception {
        return "prizm.client.scheme=http&prizm.client.host=viewer.example&prizm.client.port=" + clientPort
            + "&prizm.client.secretKey=key-1&prizm.server.scheme=http&prizm.server.host=viewer-server"
            + "&prizm.server.port=18700&prizm.install.folder=" + URLEncoder.encode(install.getPath(), "UTF-8")
            + "&burnin.preferred.version=false&Submit=Save";
    }

    @Test
    public void savesTheViewersHostAndPort() throws Exception {
        WebTestServer.start();
        browser.signIn();
        File settings = new File(System.getProperty("com.cymelia.docushare.config"), "documentViewer.properties");
        File install = Files.createTempDirectory("viewer").toFile();
        File yml = new File(install, "pas/pcc.nix.yml");
        yml.getParentFile().mkdirs();
        Files.write(yml.toPath(), "port: 3000\nsecretKey:\npccServer.hostName: localhost\npccServer.port: 18681\npccServer.scheme: http\n".getBytes("UTF-8"));

        // Before any save the form shows the server host as localhost.
        assertTrue(send(null).contains("name=\"prizm.server.host\" value=\"localhost\""));
        String before = new String(Files.readAllBytes(settings.toPath()), "UTF-8");
        // Here the refused field is the client port; the error comes back as an HTML span rather
        // than XML attributes.
        assertTrue(send(form("abc", install)).contains("<span class=\"error\">abc is not a whole number.</span>"));
        assertEquals(before, new String(Files.readAllBytes(settings.toPath()), "UTF-8"));

        assertTrue(send(form("3100", install)).contains("The changes were saved."));
        Properties saved = new Properties();
        try (Reader in = new FileReader(settings)) {
            saved.load(in);
        }
        assertEquals("viewer.example", saved.getProperty("prizm.client.host"));
        assertEquals("3100", saved.getProperty("prizm.client.port"));
        assertEquals("key-1", saved.getProperty("prizm.client.secretKey"));
        assertEquals(install.getPath(), saved.getProperty("prizm.install.folder"));
        // The yml's port takes the client port (3000 becomes 3100), and pccServer.hostName and
        // pccServer.port take the server fields viewer-server and 18700.
        assertEquals("port: 3100\nsecretKey: key-1\npccServer.hostName: viewer-server\npccServer.port: 18700\npccServer.scheme: http\n",
            new String(Files.readAllBytes(yml.toPath()), "UTF-8"));
    }
}
