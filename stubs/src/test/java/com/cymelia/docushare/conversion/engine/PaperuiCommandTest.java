package com.cymelia.docushare.conversion.engine;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.conversion.PaperuiCommand;
import com.cymelia.docushare.impl.server.TestServer;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cover-sheet command, run as a program of its own against the started server: a sheet for
 * a document, then a scan of it filed as a new version.
 */
public class PaperuiCommandTest {

    static DSSession admin;

    @BeforeClass
    public static void start() throws Exception {
        TestServer.get();
        admin = DSFactory.createServer("localhost", TestServer.port).createSession("Local", "admin", "admin");
    }

    /**
     * Runs the command; returns its exit code and, in out[0], what it printed.
     */
    static int run(String[] out, String... args) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
            "-Dcom.cymelia.docushare.rmi.port=" + TestServer.port, PaperuiCommand.class.getName()));
        command.addAll(java.util.Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        p.getInputStream().transferTo(printed);
        int code = p.waitFor();
        out[0] = printed.toString("UTF-8");
        return code;
    }

    static DSProperties proto(String className, String title) throws Exception {
        DSProperties p = admin.getDSClass(className).createPrototype();
        p.setPropValue("title", title);
        return p;
    }

    static byte[] read(DSContentElement e) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        e.open();
        e.transferTo(out);
        e.close(false);
        return out.toByteArray();
    }

    @Test
    public void aSheetAndItsScanMakeANewVersion() throws Exception {
        File dir = Files.createTempDirectory("scan").toFile();
        File first = new File(dir, "first.txt");
        Files.write(first.toPath(), "first".getBytes("UTF-8"));
        DSHandle doc = admin.createDocument(proto("Document", "Scanned"), proto("Version", "v1"), proto("Rendition", "r1"),
            new DSContentElement[] { new FileContentElement(first.getPath(), false) }, "text/plain", null, null, null, null);

        String[] out = new String[1];
        assertEquals(out[0], 0, run(out, "form", "http://localhost/dsweb", doc.toString(), "User-2", "admin", "false"));
        Matcher m = Pattern.compile("Generated: (\\S+)").matcher(out[0]);
        assertTrue(out[0], m.find());
        File sheet = new File(m.group(1));
        assertTrue(sheet.length() > 0);

        File data = new File(dir, "scanned.pdf");
        Files.write(data.toPath(), "%PDF-1.4 scanned page".getBytes("UTF-8"));
        assertEquals(out[0], 0, run(out, "process", "application/pdf", "normal", sheet.getPath(), data.getPath()));
        DSDocument d = (DSDocument)admin.getObject(doc);
        assertEquals(2, d.getVersions(DSSelectSet.NO_PROPERTIES).size());
        assertArrayEquals(Files.readAllBytes(data.toPath()), read(d.getContentElements()[0]));

        // once the document's token no longer matches the sheet, its scans are refused
        DSObject changed = admin.getObject(doc);
        changed.set("create_date", new Date(12345L));
        changed.save();
        assertEquals(out[0], 0, run(out, "process", "application/pdf", "normal", sheet.getPath(), data.getPath()));
        assertTrue(out[0], out[0].contains("Validation failed!"));
        assertEquals(2, ((DSDocument)admin.getObject(doc)).getVersions(DSSelectSet.NO_PROPERTIES).size());
    }

    @Test
    public void badUsageAndFailuresHaveTheirExitCodes() throws Exception {
        String[] out = new String[1];
        assertEquals(255, run(out));
        assertEquals(255, run(out, "form", "too", "few"));
        assertEquals(254, run(out, "form", "http://localhost/dsweb", "NoHyphen", "User-2", "admin", "false"));
    }
}
