/*
 * Builds one ingest description and checks how property values build up. A plain value makes a
 * property single-valued. Values added with the flag true join a multi-valued list, which
 * getPropValue returns joined by ", ". Adding a multi-value to a single-valued property throws
 * ClassCastException. Renditions are stored per mime detail and found again with an equal new
 * DSMimeDetail, not only the same instance.
 */
package com.cymelia.docushare.ingester;

import static org.junit.Assert.*;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSMimeDetail;

import org.junit.Test;

public class DSIngesterProtoTest {

    @Test
    public void describesOneObjectToIngest() {
        DSIngesterProto proto = new DSIngesterProto("scan-7");
        proto.addPropertyValue("title", "Invoice");
        proto.addPropertyValue("keywords", "a", true);
        proto.addPropertyValue("keywords", "b", true);
        assertEquals("Invoice", proto.getPropValue("title"));
        assertEquals("a, b", proto.getPropValue("keywords"));
        assertArrayEquals(new String[] { "Invoice" }, proto.getPropValues("title"));
        assertTrue(proto.isMultiValued("keywords"));
        assertFalse(proto.isMultiValued("title"));
        try {
            proto.addPropertyValue("title", "x", true);
            fail();
        } catch (ClassCastException expected) {
        }

        DSContentElement[] pdf = new DSContentElement[0];
        proto.addRenditionDetail(new DSMimeDetail("application/pdf", "normal"), pdf);
        // The same content array instance comes back, and a detail that differs only in its second
        // field finds nothing.
        assertSame(pdf, proto.getRenditionDetailContent(new DSMimeDetail("application/pdf", "normal")));
        assertNull(proto.getRenditionDetailContent(new DSMimeDetail("application/pdf", "high")));
        assertEquals(1, proto.getRenditionDetails().length);
    }
}
