package com.cymelia.docushare.util;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.junit.Test;

public class JDOMUtilTest {

    static final String BOOKS = "<library><book id=\"1\"><author>Ann</author></book>"
        + "<book id=\"2\"><author>Bob</author></book></library>";

    @Test
    public void parsesSelectsAndWrites() throws Exception {
        Document doc = JDOMUtil.jdomParse(BOOKS, false);
        List<Element> authors = JDOMUtil.selectElements(doc, "//book/author");
        assertEquals(2, authors.size());
        assertEquals("Bob", JDOMUtil.selectElement(doc, "//book[@id='2']/author").getText());
        assertEquals("2", JDOMUtil.selectAttributeValue(doc, "//book[2]/@id", "none"));
        assertEquals("none", JDOMUtil.selectAttributeValue(doc, "//book[3]/@id", "none"));
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("bookId", "1");
        assertEquals("Ann", JDOMUtil.selectElement(doc,
            JDOMUtil.newXPathInstance("//book[@id=$bookId]/author", vars)).getText());
        assertTrue(JDOMUtil.jdomToString(doc).contains("<author>Ann</author>"));
        assertNull(JDOMUtil.jdomParse(""));
    }

    @Test
    public void entitiesOffRefusesADoctype() throws Exception {
        String xml = "<!DOCTYPE a [<!ENTITY e \"boom\">]><a>&e;</a>";
        assertEquals("boom", JDOMUtil.jdomParse(xml).getRootElement().getText());
        try {
            JDOMUtil.jdomParse(xml, false);
            fail();
        } catch (JDOMException expected) {
        }
    }

    @Test
    public void booleansAndCleaning() {
        assertTrue(JDOMUtil.parseBoolean("1"));
        assertFalse(JDOMUtil.parseBoolean("false"));
        assertEquals(Boolean.TRUE, JDOMUtil.parseBoolean("TRUE", Boolean.TRUE));
        try {
            JDOMUtil.parseBoolean("yes");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("ab", JDOMUtil.cleanNonXML10("a\u0001b"));
    }
}
