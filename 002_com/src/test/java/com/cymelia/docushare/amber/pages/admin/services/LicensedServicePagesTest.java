/*
 * Checks the email agent and Interact admin pages in two ways. As JSPs of the running web app,
 * signed in as admin, each one is redirected to LoginJump.jsp with the licence message. Their form
 * handling runs through MailPage and WikiPage instead: servlets on a separate Jetty listening on a
 * free port. These swap mServer for a proxy that reports a licence only while preprocess runs, and
 * they write mXML as the response body. Results are read both through DSConnect and by loading the
 * properties files in TestServer.home()'s config folder.
 */
package com.cymelia.docushare.amber.pages.admin.services;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.pages.admin.services.emailagent.EmailAgentAccountAdminPage;
import com.cymelia.docushare.amber.pages.admin.services.interact.InteractServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.server.TestServer;
import com.cymelia.docushare.mailagent.MailagentBean;
import com.cymelia.docushare.property.DSProperties;
import com.parc.sparrow.config.InteractPropertyBean;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.WebTestServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence-checked service pages: refused as JSPs of the web app (no licence is held), and
 * their forms through test pages that pass their checks as if the server held the licence,
 * served by a Jetty of their own.
 */
public class LicensedServicePagesTest {

    /**
     * Started in start and stopped in stop; it serves only the two test pages.
     */
    private static Server pages;
    /**
     * Read from the connector after start, since Server(0) binds a free port.
     */
    private static int port;

    /** The server's answers, but for isLicensed: true. */
    static DSServer licensed(final DSServer server) {
        // Forwards every other call to the real server by reflection. InvocationTargetException is
        // unwrapped so callers see the server's own exception, not the reflection wrapper.
        return (DSServer) Proxy.newProxyInstance(DSServer.class.getClassLoader(), new Class[] { DSServer.class },
            (proxy, method, args) -> {
                if (method.getName().equals("isLicensed")) return Boolean.TRUE;
                try {
                    return method.invoke(server, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }

    public static class MailPage extends EmailAgentAccountAdminPage {
        /**
         * mServer is swapped only for the duration of preprocess. The finally block restores the
         * real server even when the licence or form checks throw.
         */
        protected boolean preprocess(HttpServletRequest q, HttpServletResponse s) throws ServletException, DSException {
            DSServer server = mServer;
            mServer = licensed(server);
            try {
                return super.preprocess(q, s);
            } finally {
                mServer = server;
            }
        }

        /**
         * The body is the page's XML, which submit returns for the assertions.
         */
        public void _jspService(HttpServletRequest q, HttpServletResponse s) throws IOException {
            s.getWriter().write(mXML);
        }
    }

    public static class WikiPage extends InteractServicePage {
        /**
         * Same swap as MailPage, applied to the Interact service page.
         */
        protected boolean preprocess(HttpServletRequest q, HttpServletResponse s) throws ServletException, DSException {
            DSServer server = mServer;
            mServer = licensed(server);
            try {
                return super.preprocess(q, s);
            } finally {
                mServer = server;
            }
        }

        public void _jspService(HttpServletRequest q, HttpServletResponse s) throws IOException {
            s.getWriter().write(mXML);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        WebTestServer.start();
        pages = new Server(0);
        // SESSIONS gives the pages an HTTP session; the resource base path is relative to the
        // working directory.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setResourceBase("src/main/webapp");
        context.addServlet(MailPage.class, "/mail");
        context.addServlet(WikiPage.class, "/wiki");
        pages.setHandler(context);
        pages.start();
        port = ((ServerConnector) pages.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        pages.stop();
    }

    /**
     * Signs in to the web app as admin without SIGN_IN, so no redirect target is named.
     */
    private static WebTestServer.Client admin() throws Exception {
        WebTestServer.Client browser = new WebTestServer.Client();
        browser.post("/dsweb/ApplyLogin", "username=admin&password=admin");
        return browser;
    }

    /** Submits the form of a test page, as from one of its pages; gives the page's XML. */
    private static String submit(WebTestServer.Client browser, String page, String form) throws Exception {
        // The Referer points at the test Jetty itself, and Submit=Save is appended to each form.
        HttpResponse<String> r = browser.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + page))
            .header("Referer", "http://localhost:" + port + "/").header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(form + "&Submit=Save")));
        // A redirect or an error answer fails here, before the XML is read.
        assertEquals(200, r.statusCode());
        return r.body();
    }

    private static Object settings(String service) throws Exception {
        return ((IConfigurable) DSConnect.connect(service, 2)).getConfig("123");
    }

    @Test
    public void refusesThePagesWithoutLicence() throws Exception {
        String[] jsps = { "emailagent/EmailAgentAccountAdminPage.jsp", "interact/InteractServicePage.jsp" };
        for (int i = 0; i < jsps.length; i++) {
            WebTestServer.Client browser = admin();
            HttpResponse<String> r = browser.send(WebTestServer.request("/jsp/admin/services/" + jsps[i])
                .header("Referer", "http://localhost:" + WebTestServer.port + "/"));
            // Without a licence both JSPs redirect to LoginJump.jsp, which shows the licence
            // message.
            assertTrue(r.headers().firstValue("Location").get().endsWith("/jsp/admin/LoginJump.jsp"));
            assertTrue(browser.get("/jsp/admin/LoginJump.jsp").body().contains("This site is not licensed for this feature."));
        }
    }

    @Test
    public void bindsTheMailAgentToAUser() throws Exception {
        DSSession admin = WebTestServer.admin();
        DSProperties u = admin.getDSClass("User").createPrototype();
        u.setPropValue("title", "Mail Robot");
        u.setPropValue("username", "mailbot");
        DSHandle user = admin.createObject(u, null, null, null, null);
        WebTestServer.Client browser = admin();

        // The user's handle, in its string form, is the only field sent.
        String page = submit(browser, "/mail", "EmailAgentDSUserHandle=" + user);
        MailagentBean bean = (MailagentBean) settings("mailagent");
        assertEquals(user.toString(), bean.getdsUserHandle());
        // The expected default collection is the first associated_collection destination of the
        // new user, and the bean keeps its handle as a string.
        DSHandle collection = admin.getObject(user).getDestinations("associated_collection", 0, new DSSelectSet()).next().getHandle();
        assertEquals(collection.toString(), bean.getdsDefaultCollectionString());
        assertTrue(page.contains("success=\"true\"") && page.contains("value=\"" + collection + "\""));
        MailagentBean saved = new MailagentBean();
        // Loading the file shows the binding was persisted, not just held in the configuration
        // object.
        saved.load(new File(TestServer.home(), "config/mailagent.properties").getPath());
        assertEquals(user.toString(), saved.getdsUserHandle());

        // A handle that is not a user is refused with a field error, and the earlier binding
        // stays.
        page = submit(browser, "/mail", "EmailAgentDSUserHandle=User-999");
        assertTrue(page.contains("value=\"User-999\" error=\"User-999 is not a user.\""));
        assertEquals(user.toString(), ((MailagentBean) settings("mailagent")).getdsUserHandle());

        // "+" decodes to a single space, which is saved as an empty handle and clears the binding.
        submit(browser, "/mail", "EmailAgentDSUserHandle=+");
        assertEquals("", ((MailagentBean) settings("mailagent")).getdsUserHandle());
    }

    @Test
    public void savesTheWikiSettings() throws Exception {
        String page = submit(admin(), "/wiki", "DSServletUrl=http%3A%2F%2Fwiki.example&MaxVersions=7&XmlRendition=yes");
        InteractPropertyBean bean = (InteractPropertyBean) settings("Sparrow");
        assertEquals("http://wiki.example", bean.getDSServletUrl());
        assertEquals("7", bean.getMaxVersions());
        assertEquals("http://wiki.example/sparrow/", bean.getProperty("sparrow.url.home"));
        assertTrue(page.contains("success=\"true\"") && page.contains("name=\"MaxVersions\"") && page.contains("value=\"7\""));
        InteractPropertyBean saved = new InteractPropertyBean();
        // Read back from config/sparrow.properties to confirm the value was written to disk.
        saved.load(new File(TestServer.home(), "config/sparrow.properties").getPath());
        assertEquals("7", saved.getMaxVersions());
    }
}
