/*
 * Runs DocumentViewerPropertiesPage's form processing without a servlet container. The nested Page
 * builds a fixed viewer form with PageForm, calls process and hands back the page's mXML. The test
 * writes a starting pcc.nix.yml under a temporary install folder. It then submits a non-numeric
 * server port and checks both the field error and that documentViewer.properties is byte-for-byte
 * unchanged. Last, it submits a valid port and checks the properties file and the rewritten yml.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import static org.junit.Assert.*;

import com.cymelia.docushare.impl.server.TestServer;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * This module's DocumentViewerPropertiesPage saving the viewer's settings file and its yml.
 */
public class DocumentViewerPropertiesPageTest {

    /** The page class with an empty view, its form run from behind the sign-in. */
    static class Page extends DocumentViewerPropertiesPage {
        /**
         * With an empty view nothing is rendered, so the only results checked are the ones process
         * leaves in mXML.
         */
        public void _jspService(HttpServletRequest request, HttpServletResponse response) {
        }

        /**
         * Only the server port varies between calls; process gets a null response, so the outcome
         * is read from mXML alone.
         */
        String submit(String serverPort, File install) throws Exception {
            // prizm.install.folder is set to the temporary folder, so the yml the page rewrites is
            // the one this test wrote and reads back.
            mRequest = PageForm.request("prizm.client.scheme", "https", "prizm.client.host", "viewer.example",
                "prizm.client.port", "3100", "prizm.client.secretKey", "key-1", "prizm.server.scheme", "http",
                "prizm.server.host", "viewer-server", "prizm.server.port", serverPort,
                "prizm.install.folder", install.getPath(), "burnin.preferred.version", "true", "Submit", "Save");
            process(mRequest, null);
            return mXML;
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void savesTheSettingsAndTheViewersYml() throws Exception {
        // Called before the config system property is read to locate documentViewer.properties.
        TestServer.get();
        File settings = new File(System.getProperty("com.cymelia.docushare.config"), "documentViewer.properties");
        File install = Files.createTempDirectory("viewer").toFile();
        File yml = new File(install, "pas/pcc.nix.yml");
        yml.getParentFile().mkdirs();
        // The yml starts with port 3000, an empty secretKey, host localhost and port 18681; after
        // the valid save it is expected to carry the client port 3100 and key-1, and the server
        // fields viewer-server, 18700 and http under pccServer.
        Files.write(yml.toPath(), "port: 3000\nsecretKey:\npccServer.hostName: localhost\npccServer.port: 18681\npccServer.scheme: http\n".getBytes("UTF-8"));
        // Snapshot taken before the refused submit, so a partial write would show as a difference.
        String before = read(settings);

        // "abc" fails the whole-number check, and the field's XML echoes the raw value alongside
        // the error.
        assertTrue(new Page().submit("abc", install).contains("name='prizm.server.port' type='java.lang.Integer' "
            + "requiredProp='false' html_type='text' help='prizm.server.port.help' label='prizm.server.port' "
            + "text='Viewer server port' editable='true' value='abc' error='abc is not a whole number.'/>"));
        assertEquals(before, read(settings));

        // A valid port makes the page report success='true' in its XML.
        assertTrue(new Page().submit("18700", install).contains("success='true'"));
        Properties saved = new Properties();
        try (Reader in = new FileReader(settings)) {
            saved.load(in);
        }
        assertEquals("https", saved.getProperty("prizm.client.scheme"));
        assertEquals("viewer-server", saved.getProperty("prizm.server.host"));
        assertEquals("18700", saved.getProperty("prizm.server.port"));
        assertEquals(install.getPath(), saved.getProperty("prizm.install.folder"));
        assertEquals("true", saved.getProperty("burnin.preferred.version"));
        assertEquals("port: 3100\nsecretKey: key-1\npccServer.hostName: viewer-server\npccServer.port: 18700\npccServer.scheme: http\n",
            read(yml));
    }
}
