/*
 * Parses a small form page with JDOMUtil and checks what DSFormXML reads from it: the input
 * object's class name and handle from the head's instance, the frame's fields resolved through
 * their ref paths into the info block, and the page width and height. A page with no frame yields
 * no form info at all.
 */
package com.cymelia.docushare.conversion.util;

import static org.junit.Assert.*;

import com.cymelia.docushare.util.JDOMUtil;

import java.util.Locale;

import org.junit.Test;

public class DSFormXMLTest {

    /**
     * Each frame element points into /info through its ref; subTitle's ref names an element that
     * info lacks, so the test expects a null subtitle.
     */
    static final String FORM = "<page>"
        + "<head><width>612</width><height>792</height>"
        + "<instance>"
        + "<inputInfo><object><original_classname>Collection</original_classname>"
        + "<handle>Collection-7</handle><properties><title>Reports</title></properties></object></inputInfo>"
        + "<info><title>Cover</title><lang>ja</lang><user>User-5</user><first>true</first><fax>yes</fax></info>"
        + "</instance></head>"
        + "<frame><title ref=\"/info/title\"/><language ref=\"/info/lang\"/><userID ref=\"/info/user\"/>"
        + "<createDraft ref=\"/info/first\"/><isfax ref=\"/info/fax\"/><subTitle ref=\"/info/missing\"/><unknown ref=\"/info/title\"/></frame>"
        + "<body><style><size>12</size></style></body>"
        + "</page>";

    @Test
    public void readsTheFormFrameAndSize() throws Exception {
        DSFormInfo info = new DSFormXML().getDSFormInfo(JDOMUtil.jdomParse(FORM, false));
        assertEquals("Collection", info.getOrignalClassName());
        assertEquals("Collection-7", info.getHandle());
        assertEquals("Cover", info.getTitle());
        assertEquals(new Locale("ja"), info.getLanguage());
        assertEquals("User-5", info.getUserID());
        // The text "true" in info/first becomes a true createDraft.
        assertTrue(info.getCreateDraft());
        assertNull(info.getSubTitle());
        // Width and height come from the head as floats and must match exactly, with a delta of 0.
        assertEquals(612f, info.getWidth(), 0f);
        assertEquals(792f, info.getHeight(), 0f);
    }

    @Test
    public void aFormWithoutFrameGivesNull() throws Exception {
        assertNull(new DSFormXML().getDSFormInfo(JDOMUtil.jdomParse(
            "<page><head/><instance/></page>", false)));
    }
}
