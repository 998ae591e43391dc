/*
 * Round-trips a mime-type configuration file through XMLMimeTypesPropertyDatastoreImpl. It reads a
 * sample with two types, writes back a changed list, then reads the file again. The checks pin how
 * XML attributes map to MimeType flags, that extension text is trimmed, what missing attributes
 * read as, and that writing replaces the whole mimetypes category while keeping the other
 * category.
 */
package com.cymelia.docushare.impl.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

public class XMLMimeTypesPropertyDatastoreImplTest {

    /**
     * Sample file: text/plain sets every attribute and has two extensions, one padded with spaces.
     * application/x-old lacks product and extensions, so it shows what missing values read as.
     */
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<config>\n"
        + "  <category name=\"other\"/>\n"
        + "  <category name=\"mimetypes\">\n"
        + "    <mime-type type=\"text/plain\" index=\"true\" abstract=\"false\" html=\"false\""
        + " canHtml=\"true\" system=\"true\" icon=\"txt.gif\" product=\"Editor\">\n"
        + "      <file-extension> txt </file-extension>\n"
        + "      <file-extension>text</file-extension>\n"
        + "    </mime-type>\n"
        + "    <mime-type type=\"application/x-old\" index=\"false\" abstract=\"false\" html=\"false\""
        + " canHtml=\"false\" system=\"false\" icon=\"old.gif\"/>\n"
        + "  </category>\n"
        + "</config>\n";

    @Test
    public void readsAndWritesTheMimeTypeFile() throws Exception {
        File f = File.createTempFile("mimetypes", ".xml");
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f)) {
            w.write(XML);
        }
        XMLMimeTypesPropertyDatastoreImpl store = new XMLMimeTypesPropertyDatastoreImpl();
        // getMimeTypesBean takes the file path and returns one attribute per mime-type element, in
        // file order.
        Attribute[] read = store.getMimeTypesBean(f.getPath()).getAttributes();
        assertEquals(2, read.length);
        MimeType text = (MimeType)read[0].getValue();
        assertEquals("text/plain", text.getType());
        // html maps to isHtmlEnabled and canHtml to isHtmlConvertable, so text/plain reads as
        // convertible but not enabled.
        assertTrue(text.isIndex() && text.isHtmlConvertable() && text.isSystem());
        assertFalse(text.isHtmlEnabled());
        // The padded " txt " comes back trimmed to "txt".
        assertArrayEquals(new String[] { "txt", "text" }, text.getExtensions());
        assertEquals("Editor", text.getProduct());
        assertNull(text.getBigImage());
        // A missing product reads as an empty string, while missing extensions read as null, not
        // an empty array.
        assertEquals("", ((MimeType)read[1].getValue()).getProduct());
        assertNull(((MimeType)read[1].getValue()).getExtensions());

        // change text/plain, drop the old type and add a new one
        MimeType changed = new MimeType("text/plain", false, false, true, true, true,
            "text.gif", "text-big.gif", "Editor", new String[] { "txt" });
        MimeType added = new MimeType("image/png", false, false, false, false, false,
            "png.gif", "png-big.gif", "", new String[] { "png" });
        // setMimeTypesBean takes a raw map: the target path under configFile and the new bean
        // under mimeTypesBean.
        HashMap args = new HashMap();
        args.put("configFile", f.getPath());
        args.put("mimeTypesBean", new MimeTypesBean(new MimeType[] { changed, added }));
        store.setMimeTypesBean(args);

        // The written list replaced the old one entirely: x-old is gone and image/png follows
        // text/plain in the order given.
        Attribute[] again = store.getMimeTypesBean(f.getPath()).getAttributes();
        assertEquals(2, again.length);
        MimeType t = (MimeType)again[0].getValue();
        assertFalse(t.isIndex());
        assertTrue(t.isHtmlEnabled());
        assertEquals("text-big.gif", t.getBigImage());
        assertArrayEquals(new String[] { "txt" }, t.getExtensions());
        assertEquals("image/png", again[1].getName());
        assertArrayEquals(new String[] { "png" }, ((MimeType)again[1].getValue()).getExtensions());
        String written = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        assertFalse(written.contains("application/x-old"));
        // The untouched other category survives and is written with an explicit end tag, not the
        // self-closing form it was read from.
        assertTrue(written.contains("<category name=\"other\"></category>"));
    }
}
