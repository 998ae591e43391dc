/*
 * Tests the add and find-user commands of the web app against a running test server. The class
 * setup starts the server and creates a "Projects" collection as the shared parent. It also
 * creates three users: two last names start with "Smi" and Jones does not. It then signs the
 * shared browser client in, and every test relies on that data. The add test follows the redirect
 * to the new object, and the refusal test checks the error text for each bad form. The find test
 * checks the result count, the order and the group listing.
 */
package jp.co.beltelio.docushare.amber.command;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSProperties;

import java.net.http.HttpResponse;
import java.util.Calendar;
import java.util.Date;

import jp.co.beltelio.docushare.amber.WebTestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ApplyAdd and ApplyFindUser run through the web app.
 */
public class CommandsTest {

    /**
     * Parent of every ApplyAdd in these tests; its "Class-index" string goes straight into the URL
     * path.
     */
    private static DSHandle parent;
    /**
     * One client shared by all tests, so start() must sign it in before any test sends a request.
     */
    private static WebTestServer.Client browser = new WebTestServer.Client();

    @BeforeClass
    public static void start() throws Exception {
        WebTestServer.start();
        DSSession admin = WebTestServer.admin();
        DSProperties c = admin.getDSClass("Collection").createPrototype();
        c.setPropValue("title", "Projects");
        parent = admin.createObject(c, null, null, null, null);
        // Smith and Smirnov both start with "smi", so the search for "smi" must find exactly two
        // users; each username is the lowercased last name.
        for (String name : new String[] { "Smith", "Smirnov", "Jones" }) {
            DSProperties u = admin.getDSClass("User").createPrototype();
            u.setPropValue("title", "Pat " + name);
            u.setPropValue("username", name.toLowerCase());
            u.setPropValue("last_name", name);
            admin.createObject(u, null, null, null, null);
        }
        browser.signIn();
    }

    @Test
    public void addsObjectsOfAClass() throws Exception {
        HttpResponse<String> added = browser.post("/dsweb/ApplyAdd/" + parent, "class=Collection&title=Reports");
        // A successful add answers with a 302 redirect whose Location names the new object, for
        // example ".../dsweb/Services/Collection-17".
        assertEquals(302, added.statusCode());
        String location = added.headers().firstValue("Location").get();
        assertTrue(location.matches(".*/dsweb/Services/Collection-\\d+"));
        // Cuts Location down to its path from "/dsweb/" so it matches the relative href of the
        // parent page's "Reports" link.
        assertTrue(browser.get("/dsweb/Services/" + parent).body().contains(location.substring(location.indexOf("/dsweb/")) + "\">Reports</a>"));

        // The date is given as month/day/year, with the hour and the minute in their own fields;
        // the checks below read year 2026 and hour 9 from the stored Date.
        location = browser.post("/dsweb/ApplyAdd/" + parent,
            "class=Event&title=Meeting&start_date=12/24/2026&start_datedate_hr=9&start_datedate_mm=30")
            .headers().firstValue("Location").get();
        Calendar start = Calendar.getInstance();
        // The new handle is Location's last path segment, for example "Event-5", parsed by the
        // "Class-index" constructor.
        start.setTime((Date)WebTestServer.admin().getObject(new DSHandle(location.substring(location.lastIndexOf('/') + 1)))
            .get("start_date"));
        assertEquals(2026, start.get(Calendar.YEAR));
        assertEquals(9, start.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void refusesIncompleteAdds() throws Exception {
        assertTrue(browser.post("/dsweb/ApplyAdd/" + parent, "class=Collection&title=").body()
            .contains("The field Title is required."));
        assertTrue(browser.post("/dsweb/ApplyAdd/" + parent, "title=Reports").body()
            .contains("The field class is required."));
        assertTrue(browser.post("/dsweb/ApplyAdd/" + parent, "class=Event&title=Bad&start_date=soon").body()
            .contains("The value of the field Start does not have the right format."));
        // Collection-99999 is expected not to exist, so the add must answer with a not-found
        // message instead of creating anything.
        assertTrue(browser.post("/dsweb/ApplyAdd/Collection-99999", "class=Collection&title=Lost").body()
            .contains("does not exist"));
    }

    @Test
    public void findsUsersAndGroups() throws Exception {
        String found = browser.get("/dsweb/ApplyFindUser?displayClass=Users&string_value1=smi").body();
        assertTrue(found.contains("found: 2"));
        // Users must be listed in an order that puts "Pat Smirnov" before "Pat Smith".
        assertTrue(found.indexOf("Pat Smirnov") < found.indexOf("Pat Smith"));
        assertFalse(found.contains("Jones"));
        // showAll=1 lists groups without a search string; both named groups must exist on the test
        // server.
        String groups = browser.get("/dsweb/ApplyFindUser?displayClass=Groups&showAll=1").body();
        assertTrue(groups.contains("Site Administrators") && groups.contains("All Users"));
    }
}
