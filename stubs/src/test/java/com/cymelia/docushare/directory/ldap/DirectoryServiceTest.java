package com.cymelia.docushare.directory.ldap;

import static org.junit.Assert.*;

import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryFactory;
import com.cymelia.docushare.directory.DirectoryServer;
import com.cymelia.docushare.directory.DirectoryService;
import com.cymelia.docushare.impl.server.TestServer;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The directory service that the started server runs, with this stand-in as its provider.
 */
public class DirectoryServiceTest {

    @BeforeClass
    public static void start() throws Exception {
        TestServer.get();
    }

    @Test
    public void runsWithItsConfigAndAuthenticatesThroughTheProvider() throws Exception {
        assertEquals("Running", DirectoryService.getStatus().getServiceState());
        assertTrue(new File(TestServer.home(), "config/DirectoryConfigCommon.xml").isFile());
        DirectoryServer ldap = DirectoryFactory.createServer("LDAP");
        assertTrue(ldap.authenticate("LDAP", "alice", "alice-pw"));
        assertFalse(ldap.authenticate("LDAP", "alice", "wrong"));
        ldap.synchronize("LDAP", "bob");
        try {
            ldap.synchronize("LDAP", "nobody");
            fail();
        } catch (DirectoryException e) {
            assertEquals("USER_NOT_FOUND", e.getErrorKey());
            assertEquals("The directory holds no such user.", e.getMessage());
        }
        try {
            DirectoryService.initialize();
            fail();
        } catch (DirectoryException e) {
            assertEquals(1701, e.errorCode);
        }
    }

    @Test
    public void stateAndModeRuleTheFactory() throws Exception {
        DSService monitor = (DSService)DSConnect.connect("directory", 1);
        try {
            monitor.stopService("directory");
            try {
                DirectoryFactory.createServer("LDAP");
                fail();
            } catch (DirectoryException e) {
                assertEquals(1701, e.errorCode);
            }
            monitor.changeState("directory", new ServiceStatus("directory", "Running", "Admin"));
            try {
                DirectoryFactory.createServer("LDAP");
                fail();
            } catch (DirectoryException e) {
                assertEquals(1702, e.errorCode);
            }
        } finally {
            monitor.changeState("directory", new ServiceStatus("directory", "Running", "ReadWrite"));
        }
        assertEquals("Running", monitor.statusService("directory").getServiceState());
        try {
            DirectoryFactory.setDirectoryFactorySpi(null);
            fail();
        } catch (DirectoryException e) {
            assertEquals(8, e.errorCode);
        }
    }
}
