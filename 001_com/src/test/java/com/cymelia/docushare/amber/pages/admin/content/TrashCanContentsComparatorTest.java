/*
 * Checks TrashCanContentsComparator against real trash entries. The test starts the test server
 * and logs in as admin. It then makes two owners and four documents whose titles, owners and
 * content sizes differ, and deletes them one at a time. It reads the trash back as TrashCanItems,
 * keeping only titles that start with "Trash ". For each field and both orders it sorts a copy and
 * compares the titles' letters.
 */
package com.cymelia.docushare.amber.pages.admin.content;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSDeletedObjectInfoIterator;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.server.TestServer;
import com.cymelia.docushare.property.DSProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * Trash items made from objects in the server's trash, sorted by each field both ways.
 */
public class TrashCanContentsComparatorTest {

    @Test
    public void sortsTrashItems() throws Exception {
        TestServer.get();
        // The port comes from TestServer, which get() prepares before the connection is made.
        DSSession admin = DSFactory.createServer("localhost", TestServer.port).createSession("Local", "admin", "admin");
        DSHandle ann = user(admin, "Ann Owner", "ann");
        DSHandle zed = user(admin, "Zed Owner", "zed");
        // title, owner, bytes of content, in the order they go to the trash
        Object[][] made = { { "Trash C", zed, 30 }, { "Trash A", ann, 10 }, { "Trash D", ann, 40 }, { "Trash B", zed, 20 } };
        for (Object[] m : made) {
            // A fresh temporary folder for each document keeps the f.txt files apart.
            File f = new File(Files.createTempDirectory("trash").toFile(), "f.txt");
            // The file holds m[2] zero bytes, so the sizes A=10, B=20, C=30, D=40 follow the title
            // letters, and ascending size gives "ABCD".
            Files.write(f.toPath(), new byte[(Integer) m[2]]);
            DSHandle doc = admin.createDocument(proto(admin, "Document", (String) m[0]), proto(admin, "Version", "v"),
                proto(admin, "Rendition", "r"), new DSContentElement[] { new FileContentElement(f.getPath(), false) },
                "text/plain", null, null, (DSHandle) m[1], null);
            // The documents are deleted in the order C, A, D, B, which is why ascending
            // dateDeleted expects "CADB".
            admin.deleteObjects(new DSHandle[] { doc });
            // The pause keeps the deletion times apart, so the date sort has no ties.
            Thread.sleep(20);
        }

        List<TrashCanItem> items = new ArrayList<TrashCanItem>();
        DSDeletedObjectInfoIterator deleted = admin.getDeletedObjects(new DSSelectSet(new String[] { "title", "owner" }));
        while (deleted.hasNext()) {
            DSDeletedObjectInfo info = deleted.nextInfo();
            String title = (String) info.getPropValue("title");
            // Other entries in the server's trash are skipped, so only the four documents made
            // here are counted.
            if (title == null || !title.startsWith("Trash ")) continue;
            items.add(new TrashCanItem(title, admin.getObject((DSHandle) info.getPropValue("owner")).getTitle(),
                info.getHandle().getClassName(), info.getDeletedBy().toString(), info.getSize(), 0L,
                info.getDeletedDate().getTime()));
        }
        // Exactly one item per document made above.
        assertEquals(4, items.size());

        assertEquals("ABCD", sorted(items, "title", 0));
        assertEquals("DCBA", sorted(items, "title", 1));
        assertEquals("ABCD", sorted(items, "size", 0));
        assertEquals("DCBA", sorted(items, "size", 1));
        assertEquals("CADB", sorted(items, "dateDeleted", 0));
        assertEquals("BDAC", sorted(items, "dateDeleted", 1));
        // Ann owns A and D and Zed owns B and C, and "Ann Owner" sorts first. Items with the same
        // owner may come in either order, so the pattern allows both.
        assertTrue(sorted(items, "owner", 0).matches("[AD]{2}[BC]{2}"));
        assertTrue(sorted(items, "owner", 1).matches("[BC]{2}[AD]{2}"));
    }

    /**
     * Sorts a copy so that every call starts from the same list; order 0 is ascending and 1
     * descending, as the assertions show.
     */
    private static String sorted(List<TrashCanItem> items, String field, int order) {
        List<TrashCanItem> list = new ArrayList<TrashCanItem>(items);
        Collections.sort(list, new TrashCanContentsComparator(field, order, Locale.ENGLISH));
        StringBuilder letters = new StringBuilder();
        // Index 6 is the letter after the six characters of "Trash ".
        for (TrashCanItem i : list) letters.append(i.getTitle().charAt(6));
        return letters.toString();
    }

    private static DSHandle user(DSSession admin, String title, String name) throws Exception {
        // Each user is made from a User prototype with a display title and a login name.
        DSProperties u = admin.getDSClass("User").createPrototype();
        u.setPropValue("title", title);
        u.setPropValue("username", name);
        return admin.createObject(u, null, null, null, null);
    }

    private static DSProperties proto(DSSession s, String className, String title) throws Exception {
        DSProperties p = s.getDSClass(className).createPrototype();
        p.setPropValue("title", title);
        return p;
    }
}
