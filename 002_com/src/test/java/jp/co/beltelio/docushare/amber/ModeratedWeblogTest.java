/*
 * Creates a local user and a moderated weblog whose ACL gives the admin and that user different
 * entries. It then signs the user in through the web app and adds an entry with ApplyAdd. The
 * entry must appear under draftWeblog, not weblog, and carry a routing_template_id naming an
 * active Workflow. The test walks the workflow's root task and its three child tasks by title.
 * Finally it checks that the routing job lookup finds one job by the entry's handle and none by
 * the weblog's.
 */
package jp.co.beltelio.docushare.amber;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.routing.DSRouting;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;

/**
 * An entry that a user who may not write a moderated weblog adds through the web app waits as
 * a draft, routed to the weblog's managers for approval.
 */
public class ModeratedWeblogTest {

    @Test
    public void draftEntryIsRoutedForApproval() throws Exception {
        WebTestServer.start();
        DSSession admin = WebTestServer.admin();
        DSProperties u = admin.getDSClass("User").createPrototype();
        u.setPropValue("title", "Kim Writer");
        u.setPropValue("username", "kim");
        u.setPropValue("domain", "Local");
        DSObject kim = admin.getObject(admin.createObject(u, null, null, null, null));
        // The password is set after creation, on the saved user, so the browser can sign in with
        // it.
        kim.set("password", "kim-pw");
        kim.save();
        DSProperties w = admin.getDSClass("Weblog").createPrototype();
        w.setPropValue("title", "Team news");
        w.setPropValue("isModerated", Boolean.TRUE);
        DSHandle weblog = admin.createObject(w, null, null, null, new DSAclEntry[] {
            new DSAclEntry(DSUser.admin_handle, 7), new DSAclEntry(kim.getHandle(), 2) });

        WebTestServer.Client browser = new WebTestServer.Client();
        assertEquals(302, browser.post("/dsweb/ApplyLogin", "username=kim&password=kim-pw&domain=Local").statusCode());
        HttpResponse<String> added = browser.post("/dsweb/ApplyAdd/" + weblog, "class=WeblogEntry&title=Hello+team");
        // The body is the failure message, so an answer that is not a redirect shows the page the
        // server returned.
        assertEquals(added.body(), 302, added.statusCode());

        DSObject blog = admin.getObject(weblog);
        // Nothing is published yet: there is no weblog destination, and the entry is found as the
        // first draftWeblog destination.
        assertEquals(0, blog.getDestinationCount("weblog"));
        DSHandle entry = blog.getDestinations("draftWeblog", 0, DSSelectSet.NO_PROPERTIES).nextObject().getHandle();
        assertTrue(added.headers().firstValue("Location").get().endsWith("/" + entry));
        // routing_template_id holds the numeric id of the Workflow object; only that property is
        // selected.
        int id = ((Integer)admin.getObject(entry, new DSSelectSet("routing_template_id")).get("routing_template_id")).intValue();
        DSObject workflow = admin.getObject(new DSHandle("Workflow", id));
        assertEquals("Active", workflow.get("status"));
        // Documents is the string form of a one-entry map from the weblog handle to the entry
        // handle.
        assertEquals("{" + weblog + "=" + entry + "}", workflow.get("Documents"));

        DSObject root = workflow.getDestinations("rootTask", 0, DSSelectSet.NO_PROPERTIES).nextObject();
        DSObjectIterator tasks = root.getDestinations("childTask", 0, new DSSelectSet(new String[] { "title", "resource" }));
        HashMap<String, DSObject> byTitle = new HashMap<String, DSObject>();
        while (tasks.hasNext()) {
            DSObject task = tasks.nextObject();
            // put returns null only for a new key, so this also proves the child task titles are
            // distinct.
            assertNull(byTitle.put(task.getTitle(), task));
        }
        assertEquals(3, byTitle.size());
        DSObject approval = byTitle.get("Approval");
        assertEquals(DSUser.admin_handle, approval.get("resource"));
        assertEquals("Approval", approval.get("taskType"));
        DSObject or = byTitle.get("Approval Or");
        // The Approval Or task has the Approval task as its predecessor.
        assertEquals(approval.getHandle(), or.getDestinations("predecessor", 0, DSSelectSet.NO_PROPERTIES).nextObject().getHandle());
        // The completion task title includes the workflow id, and the task is assigned back to the
        // writer.
        assertEquals(kim.getHandle(), byTitle.get("Completion Re: " + id).get("resource"));

        ArrayList jobs = new DSRouting().getWorkFlowAllJobsForDocument(entry.toString(), Locale.ENGLISH);
        assertEquals(1, jobs.size());
        assertEquals("Hello team", ((HashMap)jobs.get(0)).get("subject"));
        assertEquals("Kim Writer", ((HashMap)jobs.get(0)).get("ownerName"));
        // Looked up by the weblog's handle, no job is found.
        assertEquals(0, new DSRouting().getWorkFlowAllJobsForDocument(weblog.toString(), Locale.ENGLISH).size());
    }
}
