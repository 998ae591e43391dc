/*
 * Runs the main object operations through the client API as admin against the shared test server:
 * creating a collection and documents with file content, reading content back, editing, searching,
 * versioning, deleting to the trash, restoring and expunging. Other tests check refused changes
 * and their error codes, delete events pushed to a registered listener, release of a search result
 * once the client drops it, and batch creation where proxies name handles made earlier in the same
 * batch. Static helpers build prototypes, file content elements and title lists for all the tests.
 */
package com.cymelia.docushare.impl.server;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCreateCommandDesc;
import com.cymelia.docushare.DSDeleteReport;
import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSDeletedObjectInfoIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSHandleProxy;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.client.DSCreateCommandDescImpl;
import com.cymelia.docushare.impl.client.DSHandleProxyImpl;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSSortSpec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Objects, links, content, queries and the trash, through the client API against the started
 * server.
 */
public class ServerObjectsTest {

    /**
     * Admin session shared by all tests, opened once in start.
     */
    static DSSessionImpl admin;
    /**
     * Select set that fetches just the title and owner.
     */
    static final DSSelectSet TITLE = new DSSelectSet(new String[] { "title", "owner" });

    @BeforeClass
    public static void start() throws Exception {
        TestServer.get();
        DSServerImpl server = (DSServerImpl)DSFactory.createServer("localhost", TestServer.port);
        admin = (DSSessionImpl)server.createSession("Local", "admin", "admin");
    }

    /**
     * A new prototype of the named class with only its title set; the server supplies or checks
     * the rest, as the blank-title refusal shows.
     */
    static DSProperties proto(String className, String title) throws Exception {
        DSProperties p = admin.getDSClass(className).createPrototype();
        p.setPropValue("title", title);
        return p;
    }

    /**
     * Writes the bytes into a new temp directory so the file keeps the given name, which the
     * server later reports as the original file name.
     */
    static DSContentElement file(String name, byte[] data) throws Exception {
        File f = new File(Files.createTempDirectory("in").toFile(), name);
        Files.write(f.toPath(), data);
        return new FileContentElement(f.getPath(), false);
    }

    /**
     * Reads through a 7-byte buffer, so longer content takes several reads until read returns -1;
     * open comes before the reads and close after.
     */
    static byte[] read(DSContentElement e) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        e.open();
        byte[] b = new byte[7];
        for (int n; (n = e.read(b, 0, b.length)) != -1; ) out.write(b, 0, n);
        e.close(false);
        return out.toByteArray();
    }

    /**
     * Drains the iterator into a list of titles in iteration order.
     */
    static List<String> titles(DSObjectIterator it) throws Exception {
        List<String> t = new ArrayList<String>();
        while (it.hasNext()) t.add(it.nextObject().getTitle());
        return t;
    }

    @Test
    public void collectionsDocumentsVersionsAndTheTrash() throws Exception {
        DSHandle projects = admin.createObject(proto("Collection", "Projects"), null, null, null, null);
        DSObject folder = admin.getObject(projects);
        byte[] text = "plan: budget and people\n".getBytes("UTF-8");
        byte[] pdf = "%PDF-1.4\n1 0 obj <<>> endobj\ntrailer <<>>\n%%EOF\n".getBytes("UTF-8");
        // createDocument takes document, version and rendition prototypes, the content, its MIME
        // type and a containment link to the folder.
        DSHandle plan = admin.createDocument(proto("Document", "Project Plan"), proto("Version", "v1"),
            proto("Rendition", "r1"), new DSContentElement[] { file("plan.txt", text) }, "text/plain",
            "containment", folder, null, null);
        DSHandle spec = admin.createDocument(proto("Document", "Project Spec"), proto("Version", "v1"),
            proto("Rendition", "r1"), new DSContentElement[] { file("spec.pdf", pdf) }, "application/pdf",
            "containment", folder, null, null);

        DSDocument doc = (DSDocument)admin.getObject(plan, TITLE);
        assertEquals("Project Plan", doc.getTitle());
        // The owner is the creating session's user, User-2.
        assertEquals(new DSHandle("User", 2), doc.getOwner().getHandle());
        assertEquals(projects, doc.getParents(DSSelectSet.NO_PROPERTIES).nextObject().getHandle());
        assertArrayEquals(text, read(doc.getContentElements()[0]));
        assertEquals("plan.txt", doc.getOriginalFileName());
        assertArrayEquals(pdf, read(((DSDocument)admin.getObject(spec)).getContentElements()[0]));

        // save sends the changed title; a fresh getObject then reads it back.
        doc.set("title", "Project Plan 2027");
        doc.save();
        assertEquals("Project Plan 2027", admin.getObject(plan, TITLE).getTitle());
        // Both documents are linked into the folder by containment.
        assertEquals(2, folder.getDestinationCount("containment"));
        assertTrue(titles(folder.getDestinations("containment", 0, TITLE)).contains("Project Spec"));

        // Scoped to the folder and to Documents, with *proj* matching both titles regardless of
        // case; with this sort the test expects Project Spec before Project Plan 2027.
        DSResultIterator found = admin.search(new DSQuery(DSQuery.matches("title", "*proj*"), TITLE,
            new DSCollectionScope(new DSHandle[] { projects }), new String[] { "Document" },
            new DSSortSpec[] { new DSSortSpec("Object.title", 1) }, 100), 0, 100);
        assertEquals("Project Spec", found.nextObject().getObject().getTitle());
        assertEquals("Project Plan 2027", found.nextObject().getObject().getTitle());
        assertFalse(found.hasNext());

        byte[] second = "plan, second version\n".getBytes("UTF-8");
        // addVersion makes the new content current, so getContentElements now returns the second
        // file.
        doc.addVersion(proto("Version", "v2"), proto("Rendition", "r2"), new DSContentElement[] { file("plan2.txt", second) });
        assertEquals(2, doc.getVersions(DSSelectSet.NO_PROPERTIES).size());
        assertArrayEquals(second, read(((DSDocument)admin.getObject(plan)).getContentElements()[0]));
        // Full-text search finds the new version's words regardless of case and returns hit XML.
        assertTrue(admin.searchContent("second VERSION", 10).toHitStrings().contains("<hit>"));

        // the trash: delete, list, restore; delete and expunge the other
        DSDeleteReport report = admin.deleteObjects(new DSHandle[] { plan, new DSHandle("User", 2) });
        // The report counts one deletion; the admin's own user is listed as not deleted instead of
        // failing the whole call.
        assertEquals(1, report.deletedObjectCount());
        assertEquals(new DSHandle("User", 2), report.getObjectsNotDeleted().nextObject().getHandle());
        // Deleting removes the document from the folder's containment count.
        assertEquals(1, folder.getDestinationCount("containment"));
        DSDeletedObjectInfoIterator trash = admin.getDeletedObjects(new DSSelectSet("title"));
        DSDeletedObjectInfo gone = trash.nextInfo();
        assertEquals(plan, gone.getHandle());
        assertEquals("Project Plan 2027", gone.getPropValue("title"));
        assertEquals(new DSHandle("User", 2), gone.getDeletedBy());
        // The trash entry's size is the sum of both versions' content.
        assertEquals(text.length + second.length, gone.getSize());
        // Restoring puts the document back into the folder.
        admin.restoreObjects(new DSHandle[] { plan });
        assertEquals(2, folder.getDestinationCount("containment"));
        admin.deleteObjects(new DSHandle[] { spec });
        // Expunge applies to an object already in the trash; afterwards getObject fails with code
        // 3, the same code as for a handle never made.
        admin.expungeObjects(new DSHandle[] { spec });
        try {
            admin.getObject(spec);
            fail();
        } catch (DSException e) {
            assertEquals(3, e.errorCode);
        }
        assertFalse(admin.getDeletedObjects(DSSelectSet.NO_PROPERTIES).hasNext());
    }

    @Test
    public void refusedChanges() throws Exception {
        try {
            // A title of a single blank is refused with code 4.
            admin.createObject(proto("Collection", " "), null, null, null, null);
            fail();
        } catch (DSException e) {
            assertEquals(4, e.errorCode);
        }
        try {
            admin.getObject(new DSHandle("Document", 99999));
            fail();
        } catch (DSException e) {
            assertEquals(3, e.errorCode);
        }
        try {
            admin.getDSClass("NoSuchClass");
            fail();
        } catch (DSException e) {
            // An unknown class name gives 1105, the same code HandleHelper uses for an unmapped
            // class.
            assertEquals(1105, e.errorCode);
        }
        // a guest may read what all users may read, but change nothing
        DSHandle c = admin.createObject(proto("Collection", "Public"), null, null, null, null);
        // A session from User-1's credential, handed out by the admin session, acts as the guest.
        DSObject asGuest = admin.getServer().createSession(admin.getCredential(new DSHandle("User", 1))).getObject(c, TITLE);
        assertEquals("Public", asGuest.getTitle());
        assertFalse(asGuest.canManage());
        // set is not refused; the refusal, code 5, comes at save.
        asGuest.set("title", "Mine");
        try {
            asGuest.save();
            fail();
        } catch (DSException e) {
            assertEquals(5, e.errorCode);
        }
    }

    @Test
    public void searchResultsAreReleasedAndDeletesAnnounced() throws Exception {
        // Events arrive on another thread, so additions to the list are made under its lock.
        final List<Object> heard = new ArrayList<Object>();
        com.cymelia.docushare.impl.client.DSClientEventListenerProxyImpl listener =
            new com.cymelia.docushare.impl.client.DSClientEventListenerProxyImpl(
                new com.cymelia.docushare.impl.client.DSServerEventListener(null) {
                    public void handleEvent(int type, Object data) {
                        synchronized (heard) {
                            heard.add(data);
                        }
                    }
                }, 0);
        // Registers the listener for OBJECT_DELETED events only.
        TestServer.get().addEventListener(listener,
            com.cymelia.docushare.impl.client.DSServerEventListener.OBJECT_DELETED, "test");
        DSHandle c = admin.createObject(proto("Collection", "Doomed"), null, null, null, null);
        admin.deleteObjects(new DSHandle[] { c });
        // Waits up to 5 seconds for the event to arrive.
        for (int i = 0; i < 50 && heard.isEmpty(); i++) Thread.sleep(100);
        // The event carries the handle and the title the object had before deletion.
        assertEquals(c, ((com.cymelia.docushare.event.DSDeletedObjectEventInfo)heard.get(0)).getHandle());
        assertEquals("Doomed", ((com.cymelia.docushare.event.DSDeletedObjectEventInfo)heard.get(0)).getPropValue("title"));
        // Removing the listener stops later deletes from reaching it.
        TestServer.get().removeEventListener(listener);

        // The backend result carries the key under which the server keeps it.
        com.cymelia.docushare.db.DbResultIterator result = admin.getbsession().search(new DSQuery(null, TITLE,
            (DSCollectionScope)null, new String[] { "User" }, null, 10), 0, 10);
        int key = result.searchKey;
        assertTrue(BackendSessionImpl.isKept(key));
        // Dropping the only reference lets garbage collection reclaim the result; the loop calls
        // System.gc up to 100 times, 100 ms apart, until the server no longer keeps the key.
        result = null;
        for (int i = 0; i < 100 && BackendSessionImpl.isKept(key); i++) {
            System.gc();
            Thread.sleep(100);
        }
        assertFalse(BackendSessionImpl.isKept(key));
    }

    @Test
    public void batchCreateAndInstances() throws Exception {
        // Count of collections before the batch, for comparison after it.
        int before = admin.instances("Collection", DSSelectSet.NO_PROPERTIES, null, null).size();
        // The proxy with sequence 1 names the collection the first command creates, so the second
        // command can link into it within the same batch.
        DSHandleProxy folder = new DSHandleProxyImpl(Integer.valueOf(1));
        DSHandleProxy[] docOut = { new DSHandleProxyImpl(Integer.valueOf(2)), null, null };
        DSCreateCommandDesc[] commands = {
            new DSCreateCommandDescImpl(proto("Collection", "Batch"), null, folder),
            new DSCreateCommandDescImpl(proto("Document", "Batch Doc"), proto("Version", "v"),
                proto("Rendition", "r"), new DSContentElement[] { file("b.txt", new byte[] { 1, 2 }) },
                "text/plain", "containment", folder, null, null, docOut) };
        DSHandle[] made = admin.createObjects(commands);
        // Two commands return four handles: the collection first, then the document.
        assertEquals(4, made.length);
        assertEquals("Batch Doc", admin.getObject(made[1], TITLE).getTitle());
        assertEquals(made[0], admin.getObject(made[1]).getParents(DSSelectSet.NO_PROPERTIES).nextObject().getHandle());
        assertEquals(before + 1, admin.instances("Collection", DSSelectSet.NO_PROPERTIES, null, null).size());
        // With a property name and value, instances filters by title.
        assertEquals(1, admin.instances("Collection", TITLE, "title", "Batch").size());
        // The group membership command is refused as a whole with code 9; its false flag makes it
        // a type 9 command.
        try {
            // a collection can't be a group member
            admin.createObjects(new DSCreateCommandDesc[] { new DSCreateCommandDescImpl(
                new DSHandleProxyImpl(null, new DSHandle("Group", 4)), "membership",
                new DSHandleProxy[] { new DSHandleProxyImpl(null, made[0]) }, false) });
            fail();
        } catch (DSException e) {
            assertEquals(9, e.errorCode);
        }
    }
}
