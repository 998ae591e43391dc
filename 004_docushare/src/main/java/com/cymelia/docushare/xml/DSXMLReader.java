package com.cymelia.docushare.xml;

import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A SAX reader of the server's XML parameters.
 */
public interface DSXMLReader
{
    public void setContentHandler(ContentHandler handler);

    public void parse(InputSource input) throws IOException, SAXException;
}
