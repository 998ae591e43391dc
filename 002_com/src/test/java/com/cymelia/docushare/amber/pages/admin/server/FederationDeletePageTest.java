/*
 * Makes the web app's own server moderate a federation with two foreign members. One member is
 * FederationTest's second object server at memberPort, and the other is an address with no
 * listener. The delete page lists only the member that cannot be reached. The "partial" button
 * removes the reachable members, "cancel" redirects back to the stored page, and "confirm" clears
 * both the members and the moderator. BeforeClass starts both servers, and AfterClass stops
 * FederationTest's.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.server.FederationTest;

import java.net.ServerSocket;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import jp.co.beltelio.docushare.amber.WebTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The federation's delete page in the running web app: this site moderates a federation whose
 * members are a second object server and a site that doesn't answer.
 */
public class FederationDeletePageTest {

    private static final String PAGE = "/jsp/admin/server/FederationDeletePage.jsp";

    @BeforeClass
    public static void start() throws Exception {
        WebTestServer.start();
        FederationTest.start();
    }

    @AfterClass
    public static void stop() {
        FederationTest.stop();
    }

    /**
     * Sends a GET with a Referer of the site root and returns the page's HTML.
     */
    private static String show(WebTestServer.Client browser) throws Exception {
        return browser.send(WebTestServer.request(PAGE).header("Referer", "http://localhost:" + WebTestServer.port + "/")).body();
    }

    /**
     * The button is posted as its name with the value x; the page tells the actions apart by which
     * name is present.
     */
    private static HttpResponse<String> post(WebTestServer.Client browser, String button) throws Exception {
        return browser.send(WebTestServer.request(PAGE).header("Referer", "http://localhost:" + WebTestServer.port + "/")
            .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(button + "=x")));
    }

    @Test
    public void removesTheMembersThatAnswerThenTheFederation() throws Exception {
        DSServerImpl home = (DSServerImpl) WebTestServer.admin().getServer();
        DSServerID member = new DSServerID("localhost:" + FederationTest.memberPort);
        DSServerID gone;
        // Binding port 0 picks a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so this member never answers.
        try (ServerSocket s = new ServerSocket(0)) {
            gone = new DSServerID("localhost:" + s.getLocalPort());
        }
        // Joins using home's own ID; the later getModeratorID check expects this to be cleared by
        // confirm.
        home.joinFederation(home.getID(), "passcode");
        home.addForeignMemberSite(new DSSiteInfo(member, "Member"));
        home.addForeignMemberSite(new DSSiteInfo(gone, "Gone"));

        WebTestServer.Client browser = new WebTestServer.Client();
        browser.signIn();
        String page = show(browser);
        // The unreachable member is listed and the reachable one is not.
        assertTrue(page.contains("<li>" + gone + "</li>"));
        assertFalse(page.contains("<li>" + member + "</li>"));
        // Partial delete removes the member that answers, leaving only the unreachable one.
        post(browser, "partial");
        DSSiteInfo[] left = home.getMemberSites();
        assertEquals(1, left.length);
        assertEquals(gone, left[0].getServerID());

        // cancel returns to the page that the session stored (the delete page, by its partial delete)
        home.addForeignMemberSite(new DSSiteInfo(member, "Member"));
        show(browser);
        assertTrue(post(browser, "cancel").headers().firstValue("Location").get().endsWith(PAGE));
        // Cancel removes nothing, so both members are still present.
        assertEquals(2, home.getMemberSites().length);

        assertTrue(post(browser, "confirm").headers().firstValue("Location").get()
            .endsWith("/jsp/admin/server/FederationMembershipPage.jsp?refreshMenu=true"));
        // Confirm clears the moderator and every remaining member, including the unreachable one.
        assertNull(home.getModeratorID());
        assertEquals(0, home.getMemberSites().length);
    }
}
