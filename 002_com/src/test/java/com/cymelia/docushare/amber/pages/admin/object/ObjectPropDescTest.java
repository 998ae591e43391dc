/*
 * Builds the admin property editor's XML for two property descriptions and checks only the end of
 * each string. For Event.duration it expects float limits of 0.5 to 10.0. For User.userLevel it
 * expects three menu items in the order normal, coordinator, admin. Both use an admin session from
 * WebTestServer after TestServer.get().
 */
package com.cymelia.docushare.amber.pages.admin.object;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.server.TestServer;
import com.cymelia.docushare.impl.util.DSLogger;

import jp.co.beltelio.docushare.amber.WebTestServer;

import org.junit.Test;

/**
 * The property editor's XML of a float property's limits and a menu property's items.
 */
public class ObjectPropDescTest {

    @Test
    public void listsFloatLimitsAndMenuItems() throws Exception {
        TestServer.get();
        DSSession session = WebTestServer.admin();
        DSLogger logger = DSLogger.getInstance(getClass());

        DSClass event = session.getDSClass("Event");
        assertTrue(new ObjectFloatPropDesc(session, logger).getXML(event.getPropDesc("Event.duration"), event)
            .endsWith("<FloatLimits min=\"0.5\" max=\"10.0\"/>"));

        DSClass user = session.getDSClass("User");
        assertTrue(new ObjectMenuPropDesc(session, logger).getXML(user.getPropDesc("User.userLevel"), user)
            .endsWith("<MenuItem ID=\"normal\" Label=\"Normal\"> </MenuItem><MenuItem ID=\"coordinator\" Label=\"Coordinator\"> </MenuItem>"
                + "<MenuItem ID=\"admin\" Label=\"Administrator\"> </MenuItem>"));
    }
}
