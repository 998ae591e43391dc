/*
 * Drives the admin sign-in, sign-out and menu JSPs of the running web app through WebTestServer
 * clients. Once per class, start creates a non-admin user with a password. The tests then cover
 * the admin path (login, redirect to Main.jsp, logout clearing the cookie), a non-admin kept on
 * the login page, the object server being unbound from the RMI registry, and which menu nodes are
 * listed. Each test uses a fresh Client.
 */
package com.cymelia.docushare.amber.pages.admin;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.server.TestServer;
import com.cymelia.docushare.property.DSProperties;

import java.net.http.HttpResponse;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import jp.co.beltelio.docushare.amber.WebTestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin sign-in pages and menu, as JSPs in the running web app.
 */
public class AdminPagesTest {

    /**
     * Appended to each ApplyLogin form; the first test shows that the sign-in then redirects to
     * the admin Login.jsp.
     */
    private static final String SIGN_IN = "&DocushareRedirectUrl=/jsp/admin/Login.jsp";

    @BeforeClass
    public static void start() throws Exception {
        WebTestServer.start();
        DSSession admin = WebTestServer.admin();
        // Only title and username go on the prototype; the password is set on the created object
        // and saved afterwards.
        DSProperties u = admin.getDSClass("User").createPrototype();
        u.setPropValue("title", "Kim Plain");
        u.setPropValue("username", "kim");
        DSObject kim = admin.getObject(admin.createObject(u, null, null, null, null));
        kim.set("password", "kim-pw");
        kim.save();
    }

    @Test
    public void signsAdminsInAndOut() throws Exception {
        WebTestServer.Client browser = new WebTestServer.Client();
        assertTrue(browser.get("/jsp/admin/Login.jsp").body().contains("name=\"password\""));
        assertTrue(browser.post("/dsweb/ApplyLogin", "username=admin&password=admin" + SIGN_IN)
            .headers().firstValue("Location").get().endsWith("/jsp/admin/Login.jsp"));
        // Once an admin is signed in, Login.jsp itself redirects with a 302 to Main.jsp.
        HttpResponse<String> login = browser.get("/jsp/admin/Login.jsp");
        assertEquals(302, login.statusCode());
        assertTrue(login.headers().firstValue("Location").get().endsWith("/jsp/admin/Main.jsp"));
        assertTrue(browser.get("/jsp/admin/Main.jsp").body().contains("<h1>Site Administration</h1>"));

        HttpResponse<String> out = browser.get("/jsp/admin/Logout.jsp");
        // Logout expires the cookie with Max-Age=0; afterwards Main.jsp sends the browser back to
        // Login.jsp.
        assertTrue(out.headers().firstValue("Set-Cookie").get().contains("Max-Age=0"));
        assertTrue(out.headers().firstValue("Location").get().endsWith("/jsp/admin/Login.jsp"));
        assertTrue(browser.get("/jsp/admin/Main.jsp").headers().firstValue("Location").get().endsWith("/jsp/admin/Login.jsp"));
    }

    @Test
    public void keepsOthersOnTheLoginPage() throws Exception {
        WebTestServer.Client browser = new WebTestServer.Client();
        browser.post("/dsweb/ApplyLogin", "username=kim&password=kim-pw" + SIGN_IN);
        // A non-admin sign-in is not redirected away: Login.jsp answers 200.
        assertEquals(200, browser.get("/jsp/admin/Login.jsp").statusCode());
        browser.get("/jsp/admin/Main.jsp");
        // The administrators-group message is checked after a visit to Main.jsp.
        assertTrue(browser.get("/jsp/admin/Login.jsp").body().contains("Please sign in as a member of an administrators group."));
    }

    @Test
    public void sendsToLoginWhenTheServerIsGone() throws Exception {
        WebTestServer.Client browser = new WebTestServer.Client();
        browser.post("/dsweb/ApplyLogin", "username=admin&password=admin" + SIGN_IN);
        // The object server is registered as "DocuShare.DSServer0" in the RMI registry on
        // TestServer.port; unbinding it makes the web app's lookups fail.
        Registry registry = LocateRegistry.getRegistry(TestServer.port);
        Remote server = registry.lookup("DocuShare.DSServer0");
        registry.unbind("DocuShare.DSServer0");
        try {
            assertTrue(browser.get("/jsp/admin/Main.jsp").headers().firstValue("Location").get().endsWith("/jsp/admin/Login.jsp"));
            assertTrue(browser.get("/jsp/admin/Login.jsp").body().contains("The object server is not available."));
        } finally {
            // Rebound in finally, so later tests find the server even when an assertion above
            // fails.
            registry.rebind("DocuShare.DSServer0", server);
        }
    }

    @Test
    public void listsTheAdminMenu() throws Exception {
        WebTestServer.Client browser = new WebTestServer.Client();
        browser.post("/dsweb/ApplyLogin", "username=admin&password=admin" + SIGN_IN);
        // The menu is read as XML nodes; only their id attributes are matched.
        String menu = browser.get("/jsp/admin/AdministrationMenu.jsp").body();
        assertTrue(menu.contains("<Node id=\"SiteParameters\""));
        assertTrue(menu.contains("<Node id=\"ServicesLogging\""));
        // licensed entries, and a service that doesn't answer (no scan service runs)
        assertFalse(menu.contains("\"EmailAgent\"") || menu.contains("\"Interact\""));
        assertFalse(menu.contains("\"Scan\""));
    }
}
