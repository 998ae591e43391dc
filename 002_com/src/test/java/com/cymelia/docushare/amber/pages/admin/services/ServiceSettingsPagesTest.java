/*
 * Drives the admin settings pages over HTTP with one signed-in Client shared by all three tests,
 * then reads each result back through the object server's connection to the service. For the index
 * settings, it also reads the result from the serialized settings file on disk. The static browser
 * is signed in once in signIn, so every post depends on that session cookie. post sends a Referer
 * naming the page itself, as a form submitted from that page would carry. The index test checks
 * both that a value in range is stored and that rejected values leave the earlier one in place.
 */
package com.cymelia.docushare.amber.pages.admin.services;

import static org.junit.Assert.*;

import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceSettings;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.impl.ConversionServicePropertyBean;
import com.cymelia.docushare.directory.impl.DirectoryConfigCommon;
import com.cymelia.docushare.directory.impl.DirectoryPropertyBean;
import com.cymelia.docushare.fulltextindex.server.FulltextIndexConfig;
import com.cymelia.docushare.fulltextsearch.server.FulltextSearchConfig;
import com.cymelia.docushare.impl.server.TestServer;
import com.cymelia.docushare.monitor.impl.MonitorServicePropertyBean;

import java.io.File;

import jp.co.beltelio.docushare.amber.WebTestServer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The index, search and logging settings pages, as JSPs in the running web app, save into the
 * services that the object server runs.
 */
public class ServiceSettingsPagesTest {

    /**
     * Path prefix under the web app root for every settings page; post also builds the Referer
     * from it.
     */
    private static final String PAGES = "/jsp/admin/services/";
    /**
     * One Client, and so one cookie jar, shared by every test in the class; it only holds a
     * session once signIn has run.
     */
    private static WebTestServer.Client browser = new WebTestServer.Client();

    @BeforeClass
    public static void signIn() throws Exception {
        // start returns at once after its first call in the JVM, so calling it from several test
        // classes starts nothing new; it must precede signIn so the port is known.
        WebTestServer.start();
        browser.signIn();
    }

    /** The page's answer to a form posted from the page itself. */
    private static String post(String page, String form) throws Exception {
        return browser.send(WebTestServer.request(PAGES + page)
            .header("Referer", "http://localhost:" + WebTestServer.port + PAGES + page)
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(java.net.http.HttpRequest.BodyPublishers.ofString(form))).body();
    }

    private static Object settings(String service) throws Exception {
        // Reads the live settings straight from the service through the connection layer instead
        // of through the pages; the arguments are passed as they stand.
        return ((IConfigurable) DSConnect.connect(service, 2)).getConfig("123");
    }

    @Test
    public void savesTheIndexSettingsInRange() throws Exception {
        // chunkSize is left last and empty so each post can append the value under test.
        String form = "eventQSize=1000&coreThreadPoolSize=2&maxThreadPoolSize=4&timeout=60&contentIndexMaxFileSize=0"
            + "&enableContentIndexing=true&generateSummary=true&verbose=false&timing=false&Submit=Save&chunkSize=";
        String page = "fulltextindex/IndexServiceSolrPage.jsp";
        // 50 lies inside the range 1 to 500 that the page's error message states, so the save
        // succeeds.
        assertTrue(post(page, form + "50").contains("The changes were saved."));
        assertEquals("50", ((FulltextIndexConfig) settings("FulltextIndexServer")).getchunkSize());
        // The same value must also be in the serialized file under the test server's home, read
        // back here through a new ServiceSettings built on that file path.
        String file = new File(TestServer.home(), "config/FulltextIndexServer.ser").getPath();
        assertEquals("50", ((FulltextIndexConfig) new ServiceSettings(file, new FulltextIndexConfig(), "x", b -> "INFO")
            .getConfig("123")).getchunkSize());

        // Both bounds are exercised: 0 is just below and 501 just above the range, and each is
        // rejected with a message naming the value.
        assertTrue(post(page, form + "0").contains("0 is not a whole number from 1 to 500."));
        assertTrue(post(page, form + "501").contains("501 is not a whole number from 1 to 500."));
        // A rejected post must leave the earlier 50 in place.
        assertEquals("50", ((FulltextIndexConfig) settings("FulltextIndexServer")).getchunkSize());
        // A post carrying only pingServer runs the page's engine check instead of a save.
        assertTrue(post(page, "pingServer=Ping").contains("The search engine is running."));
    }

    @Test
    public void savesTheSearchSettings() throws Exception {
        String page = "fulltextsearch/SearchServiceSolrPage.jsp";
        // ContentSearchLocales is sent as the comma list en,ja and is expected back as that same
        // string.
        assertTrue(post(page, "verbose=true&timing=false&ContentSearchLocales=en,ja&PropertySearchLocales=en&Submit=Save")
            .contains("The changes were saved."));
        assertEquals("en,ja", ((FulltextSearchConfig) settings("FulltextSearchServer")).getContentSearchLocales());
        assertTrue(post(page, "pingServer=Ping").contains("The search engine is running."));
    }

    @Test
    public void setsTheLogLevelsOfTheRunningServices() throws Exception {
        String page = "logging/ServicesLoggingPage.jsp";
        // An empty post just renders the page, with one named select per service level it offers.
        String shown = post(page, "");
        // Conversion and directory levels are offered, while search and subscription levels are
        // not.
        assertTrue(shown.contains("name=\"ConversionLoggingLevel\"") && shown.contains("name=\"DirectoryLoggingLevel\""));
        assertFalse(shown.contains("name=\"SearchLoggingLevel\"") || shown.contains("name=\"SubscriptionLoggingLevel\""));
        // the server's level "info" is the option INFO
        assertTrue(shown.matches("(?s).*name=\"ServerLoggingLevel\">[^\n]*value=\"INFO\" selected.*"));

        // Every level field is posted together with the file size, backup count and log directory,
        // as the form sends them.
        assertTrue(post(page, "ConversionLoggingLevel=DEBUG&DirectoryLoggingLevel=WARN&ServerLoggingLevel=INFO"
            + "&BackgroundJobLoggingLevel=INFO&IndexLoggingLevel=INFO&TomcatLoggingLevel=INFO&MonitorLoggingLevel=INFO"
            + "&LoggingMaxFileSize=20MB&LoggingMaxBackupIndex=10&LogDir=logs&Submit=Save").contains("The changes were saved."));
        assertEquals("DEBUG", ((ConversionServicePropertyBean) settings("conversion")).getLoggingLevel());
        // Saving changes the level of the running log4j logger for the conversion package, not
        // only the stored bean.
        assertEquals(Level.DEBUG, Logger.getLogger("com.cymelia.docushare.conversion").getLevel());
        // The directory keeps its level inside a common property bean instead of at the bean's top
        // level.
        assertEquals("WARN", ((DirectoryPropertyBean) settings("directory")).getPropertyBeanCommon().getLogLevel());
        assertEquals("20MB", ((MonitorServicePropertyBean) settings("monitor")).getLoggingMaxFileSize());
        // the directory's own settings still answer
        assertTrue(((IConfigurable) DSConnect.connect("directory", 2)).getConfig("common") instanceof DirectoryConfigCommon);
    }
}
