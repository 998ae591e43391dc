/*
 * Exercises a running object server through the same client factory a remote caller uses: the
 * shared test server is started once, then sessions, password changes, settings and labels are
 * checked against it. All tests share one server and one database schema, so objects and settings
 * written by one test stay visible to the tests after it. The user created in the password test
 * and the renamed site are not removed afterwards. Failures are checked by the error codes carried
 * on DSException and DSAuthenticationException.
 */
package com.cymelia.docushare.impl.server;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSChangePasswordSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.property.DSProperties;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The started server, reached over RMI as a client would.
 */
public class ServerStartTest {

    /**
     * Client-side handle to the server, set once in start and shared by every test. The cast to
     * DSServerImpl gives the tests its config, label and licence methods.
     */
    static DSServerImpl server;

    @BeforeClass
    public static void start() throws Exception {
        // TestServer.port is only assigned inside get, so get must run before the factory call
        // reads the port.
        TestServer.get();
        server = (DSServerImpl)DSFactory.createServer("localhost", TestServer.port);
    }

    @Test
    public void adminAndGuestSessions() throws Exception {
        // admin logs in to the Local domain and is expected to hold user handle 2, with an admin
        // session available to it. The guest from the no-argument createSession holds handle 1.
        DSSession admin = server.createSession("Local", "admin", "admin");
        assertEquals(new DSHandle("User", 2), admin.getLoginPrincipalHandle());
        assertNotNull(admin.getAdminSession());
        admin.close();

        DSSession guest = server.createSession();
        assertEquals(new DSHandle("User", 1), guest.getLoginPrincipalHandle());
        try {
            guest.getAdminSession();
            fail();
        } catch (DSException e) {
            // A guest asking for an admin session fails with code 40, which differs from the code
            // 30 that a wrong password gives below.
            assertEquals(40, e.errorCode);
        }
        guest.close();

        try {
            server.createSession("Local", "admin", "wrong");
            fail();
        } catch (DSAuthenticationException e) {
            assertEquals(30, e.errorCode);
        }
        try {
            // An address whose name no server has bound fails with code 1100 instead of yielding a
            // server.
            new DSFactorySpiImpl().createServer("//localhost:" + TestServer.port + "/nobody-bound-this");
            fail();
        } catch (DSException e) {
            assertEquals(1100, e.errorCode);
        }
    }

    @Test
    public void changePasswordFollowsThePolicy() throws Exception {
        // The user is created as admin first. Its password is then set through the lower-level
        // session, which needs the user's handle, so the new user is looked up by username with a
        // search limited to 10 User objects.
        DSSessionImpl admin = (DSSessionImpl)server.createSession("Local", "admin", "admin");
        DSProperties user = admin.getDSClass("User").createPrototype();
        user.setPropValue("title", "Pat Doe");
        user.setPropValue("username", "pat");
        user.setPropValue("domain", "Local");
        admin.createObject(user, null, null, null, null);
        admin.getbsession().setProperties(
            admin.search(new com.cymelia.docushare.query.DSQuery(
                com.cymelia.docushare.query.DSQuery.matches("username", "pat"),
                com.cymelia.docushare.DSSelectSet.NO_PROPERTIES,
                (com.cymelia.docushare.query.DSCollectionScope)null, new String[] { "User" }, null, 10),
                0, 10).nextObject().getObject().getHandle(),
            java.util.Collections.singletonMap("password", "first-pw"));
        admin.close();

        // The change-password session opens with the current password. A two-character new
        // password is refused with code 44, and the same session then accepts a longer one.
        DSChangePasswordSession cp = server.createChangePasswordSession("Local", "pat", "first-pw");
        try {
            cp.changePassword("first-pw", "ab");
            fail();
        } catch (DSException e) {
            assertEquals(44, e.errorCode);
        }
        cp.changePassword("first-pw", "second-pw");
        cp.close();
        // After the change, the old password no longer logs in and the new one does.
        try {
            server.createSession("Local", "pat", "first-pw");
            fail();
        } catch (DSAuthenticationException expected) {
        }
        server.createSession("Local", "pat", "second-pw").close();
    }

    @Test
    public void settingsLabelsAndLicence() throws Exception {
        // The first save goes through this client, so reading it back with getCommonConfigNoCache
        // shows it reached the store and not only the local cache.
        com.cymelia.docushare.impl.server.DSCommonPropsBean common = server.getCommonConfig();
        common.setSiteName("Test Site");
        server.saveCommonConfig(common);
        assertEquals("Test Site", server.getCommonConfigNoCache().getSiteName());

        // a change saved by another client reaches this one as an event that drops its cache
        com.cymelia.docushare.config.IConfigurable other = (com.cymelia.docushare.config.IConfigurable)
            com.cymelia.docushare.connect.DSConnect.connect("Common", 2);
        DSCommonPropsBean changed = (DSCommonPropsBean)other.getConfig("123");
        changed.setSiteName("Renamed Site");
        other.setConfig(changed, "123");
        // The change arrives as an asynchronous event, so the loop polls at most 50 times at 100
        // ms, about five seconds, until the cached site name changes. The assertion after it fails
        // if the name never changes.
        for (int i = 0; i < 50 && !"Renamed Site".equals(server.getCommonConfig().getSiteName()); i++) {
            Thread.sleep(100);
        }
        assertEquals("Renamed Site", server.getSiteName());

        // The rest reads fixed data of the fresh server: the first mime type, English labels for a
        // link type, for access operations 1 and 31, and for error code 3, a class label, and
        // licence number 36 reported as not licensed.
        Attribute[] mimes = server.getMimeTypesConfig().getAttributes();
        assertEquals("text/plain", mimes[0].getName());
        assertEquals("Location", server.getLinkTypeLabel("containment", Locale.ENGLISH));
        assertEquals("Write", server.getAccessOpLabel(1, Locale.ENGLISH));
        assertEquals("The object does not exist.", server.getErrorCodeString(3, Locale.ENGLISH));
        assertEquals("Collection", server.getLabels("Collection", Locale.ENGLISH).getClassName());
        assertFalse(server.isLicensed(36));
        assertEquals("Delete or Expunge", server.getAccessOpLabel(31, Locale.ENGLISH));
    }
}
