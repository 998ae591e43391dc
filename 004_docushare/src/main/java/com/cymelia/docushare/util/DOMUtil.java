/*
 * Parses XML into DOM documents through one factory built on first use under the class lock,
 * namespace-aware and with external DTD loading and external entities switched off. Each parse
 * takes a fresh DocumentBuilder from that factory.
 */
package com.cymelia.docushare.util;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * W3C DOM parsing with one shared, namespace-aware factory that loads no external DTDs or
 * entities.
 */
public class DOMUtil {

    private static DocumentBuilderFactory sFactory;

    public static synchronized DocumentBuilderFactory getDocumentBuilderFactory() {
        if (sFactory == null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                throw new IllegalStateException(e);
            }
            sFactory = factory;
        }
        return sFactory;
    }

    public static Document domParse(InputSource source) throws SAXException, IOException {
        try {
            return getDocumentBuilderFactory().newDocumentBuilder().parse(source);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
