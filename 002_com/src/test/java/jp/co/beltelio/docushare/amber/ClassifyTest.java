/*
 * Drives ApplyClassify as a signed-in browser and checks the outcome through an admin session to
 * the object server. start creates one file-plan location offering two record types, and every
 * test classifies against it. declare walks the two-step flow. A post with apply=Declare must
 * redirect to a confirmation page for the handle and preset; that page is fetched, and a second
 * post with declare_apply finishes and redirects to the object's Services page. document builds a
 * text document with one version and rendition, whose file content is its title.
 */
package jp.co.beltelio.docushare.amber;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.rm.DSRMIterator;
import com.cymelia.docushare.rm.DSRMObject;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Records classification (ApplyClassify) in the web app: declaring documents and mail, successor
 * chains, presets and favourites.
 */
public class ClassifyTest {

    /**
     * Admin session opened in start and used for all setup and verification; it talks to the
     * object server directly, apart from the browsers' cookies.
     */
    private static DSSession admin;
    /**
     * The Finance/Invoices location; its handle is sent as location_id in every classification
     * form.
     */
    private static DSHandle location;

    @BeforeClass
    public static void start() throws Exception {
        WebTestServer.start();
        admin = WebTestServer.admin();
        DSProperties p = proto("FilePlanComponent", "Finance/Invoices");
        // Only Invoice and Receipt are offered at this location; the tests pick one or the other.
        p.setPropValue("record_types", new String[] { "Invoice", "Receipt" });
        location = admin.createObject(p, null, null, null, null);
    }

    private static DSProperties proto(String className, String title) throws Exception {
        DSProperties p = admin.getDSClass(className).createPrototype();
        p.setPropValue("title", title);
        return p;
    }

    private static DSHandle document(String className, String title) throws Exception {
        // A new temp directory per call keeps each document's a.txt apart from earlier ones.
        File f = new File(Files.createTempDirectory("rm").toFile(), "a.txt");
        Files.write(f.toPath(), title.getBytes("UTF-8"));
        // Document, version and rendition prototypes are built separately, and the rendition
        // carries the single file element with text/plain content.
        return admin.createDocument(proto(className, title), proto("Version", "v1"), proto("Rendition", "r1"),
            new DSContentElement[] { new FileContentElement(f.getPath(), false) }, "text/plain", null, null, null, null);
    }

    // classifies the object with the preset, confirms and declares; returns the confirmation page
    private static String declare(WebTestServer.Client browser, DSHandle handle, String preset) throws Exception {
        // First step: classify with the preset and ask to declare; record_type is always Invoice
        // here.
        HttpResponse<String> applied = browser.post("/dsweb/ApplyClassify", "DSHandle=" + handle + "&location_id="
            + location + "&record_type=Invoice&preset_name=" + preset + "&apply=Declare");
        // 302 means the classification was accepted and the user is sent on to confirm.
        assertEquals(302, applied.statusCode());
        String confirm = "/dsweb/DeclareConfirmation/" + handle + "/" + preset;
        // Example: for handle Document-5 and preset Quarterly, the Location must end in
        // /dsweb/DeclareConfirmation/Document-5/Quarterly.
        assertTrue(applied.headers().firstValue("Location").get().endsWith(confirm));
        // The confirmation page is fetched before the final post, as a browser would, and returned
        // for the caller to inspect.
        String page = browser.get(confirm).body();
        // Second step: the post carries only the handle and declare_apply, so it depends on the
        // first step having run.
        HttpResponse<String> declared = browser.post("/dsweb/ApplyClassify", "DSHandle=" + handle + "&declare_apply=Declare");
        assertTrue(declared.headers().firstValue("Location").get().endsWith("/dsweb/Services/" + handle));
        return page;
    }

    private static DSObject read(DSHandle handle) throws Exception {
        return admin.getObject(handle);
    }

    @Test
    public void declaresDocumentAndMailWithAttachments() throws Exception {
        WebTestServer.Client browser = new WebTestServer.Client();
        browser.signIn();
        DSHandle doc = document("Document", "Contract");
        String page = declare(browser, doc, "Quarterly");
        assertTrue(page.contains("Finance/Invoices") && page.contains("Invoice") && page.contains("Quarterly"));
        // Declaring marks the document itself as a record and points its rm_instance_handle at a
        // separate record object, whose location and title are checked next.
        assertTrue(read(doc).getIsRecord());
        DSObject record = read(new DSHandle(((String[]) read(doc).get("rm_instance_handle"))[0]));
        assertEquals(location.toString(), record.get("rm_location"));
        assertEquals("Contract", record.getTitle());
        // No classification data remains for the document once it is declared.
        assertEquals(0, admin.getRMSession().makeClassificationHelper(doc).getAllData().length);

        DSHandle mail = document("MailMessage", "Offer");
        DSHandle a1 = document("Document", "Offer.pdf");
        DSHandle a2 = document("Document", "Terms.pdf");
        // Both attachments are linked to the mail before it is declared.
        admin.makeEmptyObject(mail).addDestination("attachment", admin.makeEmptyObject(a1));
        admin.makeEmptyObject(mail).addDestination("attachment", admin.makeEmptyObject(a2));
        declare(browser, mail, "Mail");
        // Declaring the mail must also declare every attachment.
        for (DSHandle h : new DSHandle[] { mail, a1, a2 }) {
            assertTrue(h.toString(), read(h).getIsRecord());
        }
    }

    @Test
    public void declaringAWaitingSuccessorLinksTheRecords() throws Exception {
        WebTestServer.Client browser = new WebTestServer.Client();
        browser.signIn();
        DSHandle first = document("Document", "Policy 1");
        declare(browser, first, "Policy");
        // Handle of the first record, taken from the first element of the document's
        // rm_instance_handle array.
        String firstRecord = ((String[]) read(first).get("rm_instance_handle"))[0];
        DSHandle second = document("Document", "Policy 2");
        DSObject waiting = read(second);
        // The second document is made a waiting successor: it is given the first record's handle
        // and linked from the first document by recordSuccessor before being declared.
        waiting.set("rm_instance_handle", new String[] { firstRecord });
        waiting.save();
        read(first).addDestination("recordSuccessor", waiting);

        declare(browser, second, "Policy");
        String secondRecord = ((String[]) read(second).get("rm_instance_handle"))[0];
        // Declaring the waiting successor gives it a record of its own and removes the
        // recordSuccessor link.
        assertNotEquals(firstRecord, secondRecord);
        assertEquals(0, read(second).getSourceCount("recordSuccessor", false));
        // The chain read from the second record holds exactly two entries, the first record and
        // then the second.
        DSRMIterator chain = admin.getRMSession().getSuccessorChain(secondRecord);
        assertEquals(firstRecord, ((DSRMObject) chain.next()).get_rm_instance_handle());
        assertEquals(secondRecord, ((DSRMObject) chain.next()).get_rm_instance_handle());
        assertFalse(chain.hasNext());
        // The history page lists both in chain order, each as title followed by the record handle
        // in parentheses.
        assertTrue(browser.get("/dsweb/RecordHistory/" + first).body().contains("Policy 1 (" + firstRecord + ") Policy 2 ("));
    }

    @Test
    public void keepsPresetsAndFavorites() throws Exception {
        WebTestServer.Client browser = new WebTestServer.Client();
        browser.signIn();
        DSHandle doc = document("Document", "Draft");
        // keywords is sent twice to post a two-valued property, and save=Save stores a preset
        // named Mine instead of declaring.
        String form = "DSHandle=" + doc + "&location_id=" + location + "&preset_name=Mine&keywords=a&keywords=b&save=Save";
        browser.post("/dsweb/ApplyClassify", form + "&record_type=Invoice");
        // Saving twice under the same preset name keeps one entry, and the later record type
        // Receipt replaces Invoice.
        browser.post("/dsweb/ApplyClassify", form + "&record_type=Receipt");
        com.cymelia.docushare.rm.DSClassificationData[] data =
            admin.getRMSession().makeClassificationHelper(doc).getAllData();
        assertEquals(1, data.length);
        assertEquals("Receipt", data[0].getRecordType().toString());
        assertTrue(Arrays.equals(new String[] { "a", "b" }, (String[]) data[0].getProperties().get("keywords")));

        // One favourite row: checkbox 0 is on and refers to the location, and tx_confirm posts the
        // row.
        String row = "&cbx0=on&cbx0_obj=" + location + "&total_cbx=0&caller=Add&tx_confirm=OK";
        browser.post("/dsweb/ApplyClassify", "DSHandle=" + doc + row + "&Name0=Bills");
        // This post names the existing favourite Bills in cbx0_fav and gives the name Costs, so
        // Costs replaces Bills; the user's rm_favorites then holds one name|handle entry.
        browser.post("/dsweb/ApplyClassify", "DSHandle=" + doc + row + "&Name0=Costs&cbx0_fav=Bills");
        assertTrue(Arrays.equals(new String[] { "Costs|" + location },
            (String[]) read(admin.getLoginPrincipalHandle()).get("rm_favorites")));
        String page = browser.get("/dsweb/Preset/" + doc).body();
        // The preset page shows favourites as name: location title and presets as name with the
        // object handle.
        assertTrue(page.contains("Costs: Finance/Invoices") && page.contains("Mine (" + doc + ")"));
    }
}
