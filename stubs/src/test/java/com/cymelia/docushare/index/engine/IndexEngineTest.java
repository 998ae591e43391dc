package com.cymelia.docushare.index.engine;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.server.TestServer;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.index.IndexingThreadStats;
import com.cymelia.docushare.property.DSProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class IndexEngineTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.get();
    }

    @Test
    public void indexesDocumentsAndReportsItsState() throws Exception {
        IndexServer index = (IndexServer)DSConnect.connect("IndexServer", 0);
        assertTrue(index.canIndex("main", "text/plain", null));
        assertFalse(index.canIndex("main", "image/png", null));
        assertTrue(index.pingSearchEngine("main"));

        DSSession admin = DSFactory.createServer("localhost", TestServer.port).createSession("Local", "admin", "admin");
        File f = new File(Files.createTempDirectory("in").toFile(), "words.txt");
        Files.write(f.toPath(), "alpha beta gamma".getBytes("UTF-8"));
        DSProperties doc = admin.getDSClass("Document").createPrototype();
        doc.setPropValue("title", "Greek letters");
        DSProperties v = admin.getDSClass("Version").createPrototype();
        v.setPropValue("title", "v");
        DSProperties r = admin.getDSClass("Rendition").createPrototype();
        r.setPropValue("title", "r");
        DSHandle h = admin.createDocument(doc, v, r, new DSContentElement[] { new FileContentElement(f.getPath(), false) },
            "text/plain", null, null, null, null);

        Vector handles = new Vector();
        handles.add(h);
        handles.add(new DSHandle("Document", 55555));
        index.index("main", handles, Locale.ENGLISH, null);
        assertEquals(1, index.getIndexStats("main").documentCount);
        assertEquals(1, index.getIndexServerStats("main").failedCount);
        assertTrue(index.getIndexServerStats("main").termCount >= 5);

        index.reindexAll("other");
        for (int i = 0; i < 100 && index.getReindexAllStatus("other").getstate() == IndexingThreadStats.RUNNING; i++) {
            Thread.sleep(100);
        }
        assertEquals(IndexingThreadStats.DONE, index.getReindexAllStatus("other").getstate());
        assertTrue(index.getIndexStats("other").documentCount >= 1);
        assertSame(index.getClass(), DSConnect.connect("FulltextIndexServer", 0).getClass());
    }
}
