/*
 * Posts the site settings form with a signed-in Client and checks three places a save reaches.
 * These are the DSCommonPropsBean from the "Common" configuration, the Amber.properties file next
 * to admin.properties on the class path, and a new context file under TestServer.home(). A
 * Content-Security-Policy whose directives are separated by a comma is refused, and nothing is
 * written. One separated by semicolons saves all three.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import static org.junit.Assert.*;

import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.server.TestServer;

import java.io.File;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.nio.file.Files;

import jp.co.beltelio.docushare.amber.WebTestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The site settings page in the running web app: a save reaches the server's Common settings,
 * the web app's own and the container's SameSite setting; a refused value saves nothing.
 */
public class SiteParametersPageTest {

    private static final String PAGE = "/jsp/admin/server/SiteParametersPage.jsp";
    private static File amberSettings;

    @BeforeClass
    public static void start() throws Exception {
        WebTestServer.start();
        // Amber.properties is placed in the folder holding the admin.properties resource. Deleting
        // it first lets the exists checks show whether a save wrote it.
        amberSettings = new File(new File(SiteParametersPageTest.class.getClassLoader().getResource("admin.properties").toURI())
            .getParentFile(), "Amber.properties");
        amberSettings.delete();
    }

    private static String submit(WebTestServer.Client browser, String policy) throws Exception {
        // Every field is fixed except the policy. DisplayContentMap false, EnableThumbnail true,
        // NewCache 14 and SameSite Strict are what the successful save is checked against.
        String form = "Submit=Save&NewCache=14&MailListDelimiter=%3B&DragAndDropFileLimit=200&DownloadFilenameTitle=title"
            + "&HomePage=myDS&SameSiteCookieValue=Strict&DisplayContentMap=false&EnableThumbnail=true&HomePageImageURL=%2Flogo.png"
            + "&HeaderContentSecurityPolicy=" + URLEncoder.encode(policy, "UTF-8");
        return browser.send(WebTestServer.request(PAGE).header("Referer", "http://localhost:" + WebTestServer.port + "/")
            .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form))).body();
    }

    private static DSCommonPropsBean common() throws Exception {
        return (DSCommonPropsBean) ((IConfigurable) DSConnect.connect("Common", 2)).getConfig("123");
    }

    @Test
    public void savesTheSettingsUnlessAValueIsRefused() throws Exception {
        WebTestServer.Client browser = new WebTestServer.Client();
        browser.signIn();
        // With a comma between directives the whole header is rejected; the same directives joined
        // by "; " are accepted below.
        String refused = submit(browser, "default-src 'self', img-src *");
        // The page escapes the apostrophes in the echoed value as &apos;.
        assertTrue(refused.contains("default-src &apos;self&apos;, img-src * is not a valid Content-Security-Policy header."));
        // The refused save didn't reach Common, so the content map is still on.
        assertTrue(common().getViewContentMap());
        assertFalse(amberSettings.exists());
        File context = new File(TestServer.home(), "tomcat/conf/context_new.xml");
        assertFalse(context.exists());

        // a SameSite value other than the container's goes to a new context file, to apply on restart
        assertTrue(submit(browser, "default-src 'self'; img-src *")
            .contains("The changes were saved. Restart the web server to apply the SameSite cookie setting."));
        // The new context file carries sameSiteCookies="Strict" from the form.
        assertTrue(new String(Files.readAllBytes(context.toPath()), "UTF-8").contains("sameSiteCookies=\"Strict\""));
        assertFalse(common().getViewContentMap());
        assertTrue(common().getViewThumbnails());
        AmberSettingsBean amber = new AmberSettingsBean();
        // The bean is loaded from the file, so these checks cover what was written to disk.
        amber.load(amberSettings.getPath());
        assertEquals("default-src 'self'; img-src *", amber.getHeaderContentSecurityPolicy());
        assertEquals("/logo.png", amber.getHomePageImageURL());
        assertEquals(14, amber.getNewCache());
    }
}
