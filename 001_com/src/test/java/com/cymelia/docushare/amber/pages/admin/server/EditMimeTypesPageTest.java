/*
 * Runs EditMimeTypesPage's form outside a container through PageForm. The nested Page collects
 * each sendRedirect in redirects. A successful save therefore shows as one redirect, while a
 * refused one shows as no redirect plus an entry in mErrors. The saved text/plain type is read
 * back from the "mimetypes" configuration reached through DSConnect.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import static org.junit.Assert.*;

import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.server.MimeType;
import com.cymelia.docushare.impl.server.MimeTypesBean;
import com.cymelia.docushare.impl.server.TestServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * This module's EditMimeTypesPage saving a MIME type in the object server's "mimetypes" settings.
 */
public class EditMimeTypesPageTest {

    /** The page class with an empty view, its form run from behind the sign-in. */
    static class Page extends EditMimeTypesPage {
        /**
         * Filled by the response proxy from PageForm; it stays empty when the page refuses the
         * form.
         */
        final List<String> redirects = new ArrayList<String>();

        public void _jspService(HttpServletRequest request, HttpServletResponse response) {
        }

        Page submit(String... form) throws Exception {
            mRequest = PageForm.request(form);
            mResponse = PageForm.response(redirects);
            process(mRequest, mResponse);
            return this;
        }
    }

    @Test
    public void savesTheTextTypeAndRefusesABlankIcon() throws Exception {
        TestServer.get();
        IConfigurable mimetypes = (IConfigurable) DSConnect.connect("mimetypes", 2);

        // An Icon of a single space is refused as missing, the same as an empty value.
        Page blank = new Page().submit("type", "text/plain", "Icon", " ", "BigIcon", "", "FileExtensions", "txt", "submit", "Save");
        assertEquals("A value is required.", blank.mErrors[0].getMessage());
        assertTrue(blank.redirects.isEmpty());

        // "txt, text" is expected back as the two extensions "txt" and "text", with the space
        // after the comma dropped.
        Page page = new Page().submit("type", "text/plain", "Icon", "text.png", "BigIcon", "text_big.png",
            "FileExtensions", "txt, text", "submit", "Save");
        assertEquals(Arrays.asList("MimeTypesPage.jsp"), page.redirects);
        MimeType saved = ((MimeTypesBean) mimetypes.getConfig("123")).getMimeType("text/plain");
        assertEquals("text.png", saved.getImage());
        assertArrayEquals(new String[] {"txt", "text"}, saved.getExtensions());
    }
}
