/*
 * Checks DSPDFFile's font naming and metrics: base fonts have fixed object names, a CJK font gets
 * object names only after addCIDFont, and string widths follow per-font glyph widths.
 */
package com.cymelia.docushare.conversion.util;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;

public class DSPDFFileTest {

    @Test
    public void baseAndCJKFontNames() {
        DSPDFFile pdf = new DSPDFFile();
        assertEquals("F1", pdf.getFontObjectName("Courier"));
        assertEquals("F13", pdf.getFontObjectName("DataGlyph-Regular"));
        assertNull(pdf.getFontObjectName("HeiseiMin-W3"));
        assertEquals("Helvetica", pdf.getDefaultFont(Locale.ENGLISH));
        assertEquals("HeiseiMin-W3", pdf.getDefaultFont(new Locale("ja")));
        // A locale with a country is refused; the bare language locale adds the CID font, which
        // then takes F14, with its BoldItalic variant at F17.
        assertFalse(pdf.addCIDFont(new Locale("ja", "JP")));
        assertTrue(pdf.addCIDFont(new Locale("ja")));
        assertEquals("F14", pdf.getFontObjectName("HeiseiMin-W3"));
        assertEquals("F17", pdf.getFontObjectName("HeiseiMin-W3,BoldItalic"));
        assertTrue(pdf.isCIDFont("F15"));
        // isCIDFont takes an object name such as F15, not a font name.
        assertFalse(pdf.isCIDFont("HeiseiMin-W3"));
        assertEquals("Big5", pdf.getStringEncoder("zh_TW"));
        // In this test a language with no table of its own falls back to windows-932.
        assertEquals("windows-932", pdf.getStringEncoder("fr"));
        pdf.addInfo("TITLE", "x");
        assertEquals("x", pdf.getInfo().get("title"));
    }

    @Test
    public void stringWidthsFollowTheFontMetrics() {
        DSPDFFile pdf = new DSPDFFile();
        // Courier is 600/1000 em per character
        assertEquals(12 * 0.6f * 3, pdf.getStringWidth("Courier", 12, "abc"), 0.01f);
        assertTrue(pdf.getStringWidth("Helvetica", 10, "WWW") > pdf.getStringWidth("Helvetica", 10, "iii"));
        // Each of the two CJK characters is one em wide, so the width is 2 × 10 points.
        assertEquals(2 * 10f, DSPDFFonts.getStringWidth("HeiseiMin-W3", 10, "\u65e5\u672c"), 0.01f);
    }
}
