/*
 * Checks that CharsetGuesser names the encoding of a byte array and decodes it. The sample text
 * round-trips through each of four encodings, pure ASCII is named US-ASCII, ambiguous bytes get no
 * guess, and bytes that none of the multibyte encodings accepts fall back to ISO-8859-1.
 */
package jp.co.beltelio.docushare.util;

import static org.junit.Assert.*;

import java.nio.charset.Charset;

import org.junit.Test;

public class CharsetGuesserTest {

    static final String TEXT = "\u6771\u4eac\u306e\u65e5\u672c\u8a9e\u30c6\u30ad\u30b9\u30c8";

    @Test
    public void guessesAndDecodes() {
        for (String cs : new String[] { "UTF-8", "Shift_JIS", "EUC-JP", "ISO-2022-JP" }) {
            byte[] b = TEXT.getBytes(Charset.forName(cs));
            assertEquals(cs, CharsetGuesser.guess(b));
            assertEquals(TEXT, CharsetGuesser.decode(b));
        }
        assertEquals("US-ASCII", CharsetGuesser.guess("plain text".getBytes()));
    }

    @Test
    public void ambiguousOrForeignBytes() {
        // C3 A9 fits UTF-8, Shift_JIS and EUC-JP alike: no guess, and the default decides
        byte[] e = { (byte) 0xC3, (byte) 0xA9 };
        assertNull(CharsetGuesser.guess(e));
        // With no guess, decode falls back to its default, which turns the two bytes into the
        // single character U+00E9. Naming ISO-8859-1 instead maps each byte to one character.
        assertEquals("\u00e9", CharsetGuesser.decode(e));
        assertEquals("\u00c3\u00a9", CharsetGuesser.decode(e, "ISO-8859-1"));
        // bytes that none of the three multibyte encodings accepts
        assertEquals("ISO-8859-1", CharsetGuesser.guess(new byte[] { (byte) 0xFF, (byte) 0xFE }));
        assertEquals("ISO-8859-1", CharsetGuesser.guess(new byte[] { (byte) 0xE0, ' ', 'l', 'a' }));
        // An empty array decodes to an empty string instead of failing.
        assertEquals("", CharsetGuesser.decode(new byte[0]));
        try {
            // The range given by 1 and 2 on a two-byte array is refused with
            // IndexOutOfBoundsException.
            CharsetGuesser.guess(e, 1, 2);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
