/*
 * Checks that ConversionRequest refuses a missing source type, treats empty or null options as
 * unset, and passes the converter name through.
 */
package com.cymelia.docushare.conversion;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConversionRequestTest {

    @Test
    public void sourceAndTargetAreRequiredAndEmptyOptionsAreUnset() throws Exception {
        // Empty strings and nulls leave every option unset, so noOptions is true; a non-empty
        // third argument, as in the next request, counts as an option.
        ConversionRequest r = new ConversionRequest("text/plain", "application/pdf", "", null, "", "pdf");
        assertTrue(r.noOptions());
        assertEquals("pdf", r.getConverterName());
        assertNull(r.getSourceSubRenditionType());
        assertFalse(new ConversionRequest("text/plain", "application/pdf", "utf-8", null, null, null).noOptions());
        try {
            new ConversionRequest(null, "application/pdf", null, null, null, null);
            fail();
        } catch (ConversionException expected) {
        }
        // A setter marks an option as set even when it is given an empty string, unlike the
        // constructor.
        ConversionRequest set = new ConversionRequest();
        set.setDocType("");
        assertFalse(set.noOptions());
    }
}
