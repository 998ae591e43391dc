/*
 * Starts a second object server in its own JVM on a free port, with its own schema and home
 * directory, waits until it accepts connections, then runs one title query on it and on the shared
 * test server through a federation pool of one thread. The process is destroyed after the class. A
 * second test checks the error the conversion factory gives when no conversion service is running.
 */
package com.cymelia.docushare.impl.server;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.conversion.ConversionFactory;
import com.cymelia.docushare.impl.client.DSFederationPooledThread;
import com.cymelia.docushare.impl.client.DSFederationThreadPool;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A query run on two sites: the test's server and a member site, a second object server started
 * as a process of its own.
 */
public class FederationTest {

    /** The member site's schema: the test schema's name and "2". */
    private static final String MEMBER_SCHEMA = System.getProperty("test.schema", "dstest") + "2";
    /**
     * The member server's process, kept so that stop can destroy it.
     */
    static Process member;
    /**
     * The port the member listens on, found in start.
     */
    public static int memberPort;

    @BeforeClass
    public static void start() throws Exception {
        // Starts the shared test server first.
        TestServer.get();
        // Port 0 lets the system choose a free port; the socket closes at once so the member can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            memberPort = s.getLocalPort();
        }
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
             Statement st = c.createStatement()) {
            // Dropping the member's schema first gives it an empty start on each run.
            st.execute("DROP SCHEMA IF EXISTS " + MEMBER_SCHEMA + " CASCADE");
        }
        File home = Files.createTempDirectory("member").toFile();
        // The member runs BackendServerImpl with this JVM's java binary and class path, its port,
        // home and schema given as system properties, and its output written to server.log in the
        // temp home.
        member = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-Dcom.cymelia.docushare.rmi.port=" + memberPort, "-Dds.home=" + home.getPath(),
            "-Ddb.schema=" + MEMBER_SCHEMA, "-Dadmin.password=admin",
            BackendServerImpl.class.getName()).redirectErrorStream(true)
            .redirectOutput(new File(home, "server.log")).start();
        // Tries up to 300 times, 100 ms apart, about 30 seconds, until the member accepts a
        // connection.
        for (int i = 0; i < 300; i++) {
            try {
                DSFactory.createServer("localhost", memberPort);
                return;
            } catch (DSException e) {
                Thread.sleep(100);
            }
        }
        fail("the member site did not start");
    }

    @AfterClass
    public static void stop() {
        // member is null when start failed before the process began.
        if (member != null) member.destroy();
    }

    static DSSession site(int port, String title) throws Exception {
        // Each site gets a collection with the given title, so the title query finds one object
        // per site.
        DSSession s = DSFactory.createServer("localhost", port).createSession("Local", "admin", "admin");
        DSProperties p = s.getDSClass("Collection").createPrototype();
        p.setPropValue("title", title);
        s.createObject(p, null, null, null, null);
        return s;
    }

    @Test
    public void aQueryRunsOnBothSitesABoundedNumberAtATime() throws Exception {
        DSSession[] sites = { site(TestServer.port, "Federated Here"), site(memberPort, "Federated There") };
        // The test expects federated* to match both titles despite their capital F.
        DSQuery q = new DSQuery(DSQuery.matches("title", "federated*"), new DSSelectSet("title"),
            (DSCollectionScope)null, new String[] { "Collection" }, null, 10);
        // A pool of one thread makes the two sites be searched one after the other.
        DSFederationThreadPool pool = new DSFederationThreadPool(1);
        Set<String> hits = new HashSet<String>();
        Set<DSServerID> servers = new HashSet<DSServerID>();
        for (int i = 0; i < sites.length; i++) {
            DSFederationPooledThread t = pool.getThread();
            // While its only thread is out, the pool has none to give.
            assertNull(pool.getThread());
            t.startSearch(q, 0, 10, sites[i]);
            // Waits at most 20 seconds; isDone then tells whether the search ended in time.
            t.join(20000);
            assertTrue(t.isDone());
            servers.add(t.getTargetServerID());
            DSResultIterator it = t.searchIterator();
            while (it.hasNext()) hits.add(it.nextObject().getObject().getTitle());
            // Releasing the thread lets the next site's pass take it.
            pool.releaseThread(t);
        }
        // Two distinct server IDs show that the two searches reached different sites.
        assertEquals(2, servers.size());
        assertTrue(hits.contains("Federated Here"));
        assertTrue(hits.contains("Federated There"));
    }

    @Test
    public void conversionWithoutItsServiceHasNotStarted() throws Exception {
        try {
            ConversionFactory.createServer("localhost");
            fail();
        } catch (ConversionException e) {
            // The test compares the exact message text.
            assertEquals("RMI conversion service hasn't started yet.", e.getMessage());
        }
    }
}
