/*
 * Drives the test server's background job service directly: submits delete and change-owner jobs
 * as XML parameter strings, polls until each ends, and checks their effects through an admin
 * client session; a restore of a missing handle must end as failed. A second test reaches the
 * service over RMI through DSConnect to read its status and to get, test and set its settings.
 */
package com.cymelia.docushare.impl.server;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.jobservice.DSBackgroundJobPropertyBean;
import com.cymelia.docushare.jobservice.DSBackgroundJobServiceImpl;
import com.cymelia.docushare.jobservice.DSBackgroundJobServiceImpl_Stub;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.property.DSProperties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Background jobs run by the started server's job service.
 */
public class ServerJobsTest {

    /**
     * Admin client session shared by the tests, opened once in start.
     */
    static DSSessionImpl admin;
    static DSBackgroundJobServiceImpl jobs;
    /**
     * User-2 is the admin account as these tests use it: the submitter of jobs and owner of
     * objects it creates.
     */
    static final DSHandle ADMIN = new DSHandle("User", 2);

    @BeforeClass
    public static void start() throws Exception {
        // The job service of the started server, called in the same JVM.
        jobs = TestServer.get().getJobService();
        DSServerImpl server = (DSServerImpl)DSFactory.createServer("localhost", TestServer.port);
        admin = (DSSessionImpl)server.createSession("Local", "admin", "admin");
    }

    static DSHandle make(String className, String title) throws Exception {
        DSProperties p = admin.getDSClass(className).createPrototype();
        p.setPropValue("title", title);
        // A User also needs a username and domain; the lowercased title serves as username.
        if (className.equals("User")) {
            p.setPropValue("username", title.toLowerCase());
            p.setPropValue("domain", "Local");
        }
        return admin.createObject(p, null, null, null, null);
    }

    /**
     * Polls every 100 ms, up to 300 times; a job state of 2 or more counts as ended.
     */
    static DSBackgroundJobInfo finished(DSBackgroundJobID id) throws Exception {
        for (int i = 0; i < 300; i++) {
            DSBackgroundJobInfo info = jobs.getBackgroundJobInfo(id);
            if (info.getJobState() >= 2) return info;
            Thread.sleep(100);
        }
        fail("job " + id + " never ended");
        return null;
    }

    @Test
    public void deleteAndChangeOwnerJobs() throws Exception {
        DSHandle a = make("Document", "Job A");
        DSHandle b = make("Document", "Job B");
        // Job type 6 takes a list of handle elements; after it ends both documents are among the
        // deleted objects.
        DSBackgroundJobID delete = jobs.submitJob(6, ADMIN,
            "<parameters><handle handle=\"" + a + "\"/><handle handle=\"" + b + "\"/></parameters>");
        // Right after the submit the test expects the job counted for ADMIN; once it has ended the
        // count is 0.
        assertEquals(1, jobs.getBackgroundJobCount(ADMIN));
        assertEquals(2, finished(delete).getJobState());
        assertEquals(2, countTrash(a, b));
        assertEquals(0, jobs.getBackgroundJobCount(ADMIN));

        DSHandle doc = make("Document", "Owned");
        DSHandle pat = make("User", "Kim");
        // Job type 7 takes a target and a new owner; with sameOwnerOnly the admin-owned document
        // passes to the new user.
        DSBackgroundJobID owner = jobs.submitJob(7, ADMIN, "<parameters sameOwnerOnly=\"true\"><target handle=\""
            + doc + "\"/><newOwner handle=\"" + pat + "\"/></parameters>");
        assertEquals(2, finished(owner).getJobState());
        assertEquals(pat, admin.getObject(doc, new DSSelectSet("owner")).getOwner().getHandle());

        // A restore of a handle that was never created, run as a background job under a membership
        // of admin with no groups.
        DSBackgroundJobID bad = jobs.restoreObjectsBackground(new DSHandle[] { new DSHandle("Document", 98765) },
            "restore", new com.cymelia.docushare.db.jdbc.DbMembershipJDBC(null, ADMIN, "Local", null, null));
        DSBackgroundJobInfo failed = finished(bad);
        // The job ends in state 3 and its error message names the missing handle.
        assertEquals(3, failed.getJobState());
        assertTrue(failed.getErrorMessage().contains("Document-98765"));
    }

    static int countTrash(DSHandle a, DSHandle b) throws Exception {
        int n = 0;
        // Counts only the two given handles, since the trash may also hold objects from other
        // tests.
        com.cymelia.docushare.DSDeletedObjectInfoIterator it = admin.getDeletedObjects(DSSelectSet.NO_PROPERTIES);
        while (it.hasNext()) {
            DSHandle h = it.nextInfo().getHandle();
            if (h.equals(a) || h.equals(b)) n++;
        }
        return n;
    }

    @Test
    public void settingsAndStatusOverRMI() throws Exception {
        // With 1 as second argument DSConnect returns a DSService, here an RMI stub; with 2 it
        // returns an IConfigurable.
        DSService monitor = (DSService)DSConnect.connect("DSBackgroundJobService", 1);
        assertTrue(monitor instanceof DSBackgroundJobServiceImpl_Stub);
        assertEquals("Running", monitor.statusService("DSBackgroundJobService").getServiceState());
        assertEquals(ADMIN, monitor.getCredential("DSBackgroundJobService").getPrincipal());
        IConfigurable settings = (IConfigurable)DSConnect.connect("DSBackgroundJobService", 2);
        // getConfig, testConfig and setConfig all take the same string argument.
        DSBackgroundJobPropertyBean b = (DSBackgroundJobPropertyBean)settings.getConfig("123");
        assertEquals(1, b.getJobCheckIntervalSeconds());
        b.setLogLevel("debug");
        // testConfig accepts the changed bean before setConfig applies it; a fresh getConfig then
        // shows the new log level.
        assertTrue(settings.testConfig(b, "123"));
        settings.setConfig(b, "123");
        assertEquals("debug", ((DSBackgroundJobPropertyBean)settings.getConfig("123")).getLogLevel());
    }
}
