package com.cymelia.docushare.conversion.engine;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.conversion.ConversionFactory;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.impl.server.TestServer;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.property.DSProperties;

import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConversionEngineTest {

    static DSSession admin;

    @BeforeClass
    public static void start() throws Exception {
        TestServer.get();
        admin = DSFactory.createServer("localhost", TestServer.port).createSession("Local", "admin", "admin");
    }

    static DSProperties proto(String className, String title) throws Exception {
        DSProperties p = admin.getDSClass(className).createPrototype();
        p.setPropValue("title", title);
        return p;
    }

    @Test
    public void convertsATextDocumentToPdfAndHtml() throws Exception {
        File f = new File(Files.createTempDirectory("in").toFile(), "notes.txt");
        Files.write(f.toPath(), "Meeting notes\nbring <coffee> & cake\n".getBytes("UTF-8"));
        DSHandle h = admin.createDocument(proto("Document", "Notes"), proto("Version", "v"), proto("Rendition", "r"),
            new DSContentElement[] { new FileContentElement(f.getPath(), false) }, "text/plain", null, null, null, null);
        DSContentElement[] files = ((DSDocument)admin.getObject(h)).getContentElements();

        ConversionServer conversion = ConversionFactory.createServer("localhost");
        assertArrayEquals(new String[] { "text/html", "application/pdf" }, conversion.getDestinationRenditionTypes("text/plain"));
        assertTrue(conversion.canAccept("text/plain", "application/pdf"));
        assertFalse(conversion.canAccept("application/pdf", "text/plain"));

        DSContentElement[] pdf = conversion.convert(files, "text/plain", "application/pdf", null);
        try (PDDocument doc = PDDocument.load(new File(pdf[0].getLocalFileName()))) {
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text.contains("Meeting notes"));
            assertTrue(text.contains("bring <coffee> & cake"));
        }
        DSContentElement[] html = conversion.convert(files,
            new ConversionRequest("text/plain", "text/html", null, null, null, null), null);
        assertTrue(new String(Files.readAllBytes(new File(html[0].getLocalFileName()).toPath()), "UTF-8")
            .contains("bring &lt;coffee&gt; &amp; cake"));
        try {
            conversion.convert(files, "image/png", "application/pdf", null);
            fail();
        } catch (ConversionException expected) {
        }
    }
}
