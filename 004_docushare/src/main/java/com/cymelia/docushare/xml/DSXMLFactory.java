package com.cymelia.docushare.xml;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Makes DSXMLReaders over SAX readers.
 */
public class DSXMLFactory
{
    /**
     * A reader that parses with the given SAX reader.
     */
    public static DSXMLReader createXMLReader(final XMLReader reader)
    {
        return new DSXMLReader() {
            public void setContentHandler(ContentHandler h) {
                reader.setContentHandler(h);
            }

            public void parse(InputSource input) throws IOException, SAXException {
                reader.parse(input);
            }
        };
    }
}
