/*
 * Builds one inbox collection with two subscriptions, of which only one names a workflow and
 * carries instance properties, then duplicates that one to two other collections through
 * DuplicateContentRule. The first post asks for the candidate list and redirects to it; the second
 * names the chosen targets and redirects to the rule manager. The test checks that each target
 * gets one copy with the rule's title and with rule_target rewritten to the target's handle. It
 * also checks that the manager lists only the three rules, in pages.
 */
package jp.co.beltelio.docushare.amber;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.db.DbPropDesc;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Content rules through the web app: one rule duplicated to two collections, then listed by the
 * rule manager page in pages.
 */
public class ContentRuleTest {

    private static DSHandle collection(DSSession s, String title) throws Exception {
        DSProperties p = s.getDSClass("Collection").createPrototype();
        p.setPropValue("title", title);
        return s.createObject(p, null, null, null, null);
    }

    @Test
    public void duplicatesARuleAndPagesTheRules() throws Exception {
        WebTestServer.start();
        DSSession admin = WebTestServer.admin();
        DSHandle a = collection(admin, "Inbox A");
        DSHandle b = collection(admin, "Target B");
        DSHandle c = collection(admin, "Target C");
        DSProperties p = admin.getDSClass("Subscription").createPrototype();
        p.setPropValue("title", "Watch");
        // A plain subscription with no workflow name; the manager must never list it.
        admin.createObject(p, "subscription", admin.getObject(a), null, null);
        p.setPropValue("title", "Archive rule");
        // This subscription differs from Watch by its workflow name, and only it and its copies
        // are expected in the manager.
        p.setPropValue("workflow_name", "_DSPropertyDefinedWorkflow");
        DSHandle rule = admin.createObject(p, "subscription", admin.getObject(a), null, null);
        DSSubscription sub = (DSSubscription) admin.getObject(rule);
        // Instance properties are added on this object only, and the numbers in each DbPropDesc
        // are passed as they stand; rule_target embeds the source collection's handle so the
        // copies can be checked for the swap.
        sub.addInstanceProperty(new DbPropDesc("rule_target", "Subscription", 21, false), "move " + a + " to archive", false);
        sub.addInstanceProperty(new DbPropDesc("rule_days", "Subscription", 1, false), 30, false);
        sub.save();

        WebTestServer.Client browser = new WebTestServer.Client();
        browser.signIn();
        HttpResponse<String> find = browser.post("/dsweb/DuplicateContentRule/" + rule, "handle=" + rule
            + "&sortBy=Title&string_filter=&selected_objects_values=&showAll=Show+all");
        // The Location header is absolute, so scheme and host are stripped before it is requested
        // again as a path.
        String candidates = browser.get(find.headers().firstValue("Location").get().replaceFirst("^http://[^/]+", "")).body();
        assertTrue(candidates.contains("value=\"" + b + "\"") && candidates.contains("value=\"" + c + "\""));
        // The rule's own collection is not offered as a target.
        assertFalse(candidates.contains("value=\"" + a + "\""));

        HttpResponse<String> done = browser.post("/dsweb/DuplicateContentRule/" + rule, "handle=" + rule
            + "&selected_objects_values=" + b + "+" + c + "&duplicate_content_rule=Duplicate");
        assertTrue(done.headers().firstValue("Location").get().endsWith("/dsweb/CRManager/"));
        // Splitting on CRManagerDuplicate/ yields one more piece than there are links, hence the
        // minus one; three means the original plus two copies.
        assertEquals(3, browser.get("/dsweb/CRManager/").body().split("CRManagerDuplicate/").length - 1);
        for (DSHandle target : new DSHandle[] { b, c }) {
            DSObjectIterator subs = admin.getObject(target).getDestinations("subscription", 0, null);
            DSSubscription copy = (DSSubscription) subs.nextObject();
            // Each target holds exactly one subscription, and it is a new object, not the
            // original.
            assertFalse(subs.hasNext() || copy.getHandle().equals(rule));
            assertEquals("Archive rule", copy.getTitle());
            assertEquals("move " + target + " to archive", copy.get("rule_target"));
            assertEquals(30, copy.get("rule_days"));
            DSPropDesc[] descs = copy.getPropDescs();
            // The copied properties stay instance properties, checked on the last descriptor.
            assertTrue(descs[descs.length - 1].isInstanceProperty());
        }

        String first = browser.get("/dsweb/CRManager?offset=0&page_size=2").body();
        assertTrue(first.contains("Content rules: 3"));
        // With page size 2 the three rules fall into pages 1-2 and 3-3; the current page is bold
        // and the next is a link with offset 2.
        assertTrue(first.contains("<b>1-2</b> <a href=\"?offset=2&amp;page_size=2\">3-3</a>"));
        String second = browser.get("/dsweb/CRManager?offset=2&page_size=2").body();
        assertEquals(2, first.split("CRManagerDuplicate/").length - 1);
        assertEquals(1, second.split("CRManagerDuplicate/").length - 1);
        assertFalse(first.contains("Watch") || second.contains("Watch"));
    }
}
