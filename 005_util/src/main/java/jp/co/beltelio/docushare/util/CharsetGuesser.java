/*
 * Guesses the charset of a byte range in one pass by running three byte-pattern state machines
 * side by side, for EUC-JP, Shift_JIS and UTF-8. Each machine drops out when its lead and trail
 * byte rules break. An escape byte followed by '(' or '$' is reported as ISO-2022-JP, input with
 * no byte at or above 0x80 as US-ASCII, and input that no machine accepts as ISO-8859-1. guess
 * returns null when the bytes stay ambiguous, and decode then uses the caller's default, which is
 * UTF-8 unless one is given.
 */
package jp.co.beltelio.docushare.util;

import java.io.UnsupportedEncodingException;

/**
 *  This class provides required methods to guess charset name for byte array.
 */
public class CharsetGuesser {
    public static final String US_ASCII = "US-ASCII";
    public static final String ISO_8859_1 = "ISO-8859-1";
    public static final String UTF_8 = "UTF-8";
    public static final String Shift_JIS = "Shift_JIS";
    public static final String EUC_JP = "EUC-JP";
    public static final String ISO_2022_JP = "ISO-2022-JP";

    private CharsetGuesser() {
    }

    public static String decode(byte[] b) {
        return decode(b, UTF_8);
    }

    public static String decode(byte[] b, int offset, int length) {
        return decode(b, offset, length, UTF_8);
    }

    public static String decode(byte[] b, String defaultEncoding) {
        return decode(b, 0, b.length, defaultEncoding);
    }

    public static String decode(byte[] b,
                                int offset,
                                int length,
                                String defaultEncoding) {
        if (offset < 0) throw new IndexOutOfBoundsException("negative offset");
        if (length < 0) throw new IndexOutOfBoundsException("negative length");
        if (offset + length > b.length)
            throw new IndexOutOfBoundsException("index out of bounds");
        if (length == 0) return new String();
        // Runs over the same range; a null result means more than one candidate remained.
        String charset = CharsetGuesser.guess(b, offset, length);
        if (charset == null) charset = defaultEncoding;
        try {
            return new String(b, offset, length, charset);
        } catch (UnsupportedEncodingException uee) {
            return new String(b, offset, length);
        }
    }

    public static String guess(byte[] b) {
        return guess(b, 0, b.length);
    }
    
    public static String guess(byte[] b, int offset, int length) {
        if (offset < 0) throw new IndexOutOfBoundsException("negative offset");
        if (length < 0) throw new IndexOutOfBoundsException("negative length");
        if (offset + length > b.length)
            throw new IndexOutOfBoundsException("index out of bounds");
        int limit = offset + length;
        // Set by the first byte at or above 0x80; without one the answer is US-ASCII however the
        // machines end.
        boolean has_8bit = false;
        // state per charset: 0 = rejected, 1 = expecting lead byte, 2 = expecting trail byte
        int f_utf8 = 1;
        int f_sjis = 1;
        int f_euc = 1;
        scanLoop: for (int i = offset; i < limit; i++) {
            int c = b[i] & 0xFF;
            /* ISO-2022-JP */
            while (c == 0x1B) {
                if (++i >= limit) break scanLoop;
                c = b[i] & 0xFF;
                if (c == 0x28 || c == 0x24) {
                    return ISO_2022_JP;
                }
            }
            // Early exit, checked before this byte updates the machines: once a high byte appears
            // and exactly one machine is still alive, its charset is returned, and with none alive
            // the answer is ISO-8859-1.
            if (c >= 0x80) {
                has_8bit = true;
                if (f_sjis != 0) {
                    if (f_euc == 0 && f_utf8 == 0) return Shift_JIS;
                } else if (f_euc == 0) {
                    if (f_utf8 != 0)
                        return UTF_8;
                    else
                        return ISO_8859_1;
                } else if (f_utf8 == 0) {
                    return EUC_JP;
                }
            }
            /* EUC-JP */
            switch (f_euc) {
            // ASCII passes; 0xA1–0xFE, 0x8E and 0x8F start a multibyte character; any other high
            // byte rejects EUC-JP.
            case 1:
                if (c < 0x80) break;
                if (c >= 0xA1 && c <= 0xFE || c == 0x8E || c == 0x8F) {
                    f_euc = 2;
                    break;
                }
                f_euc = 0;
                break;
            case 2:
                {
                    // The previous byte decides the trail. After 0x8E only 0xA1–0xDF may follow.
                    // After 0x8F the state stays 2 for one more byte, so 8F B0 A1 returns to state
                    // 1 only at A1.
                    int u8 = b[i - 1] & 0xFF;
                    if (u8 == 0x8E) {
                        if (c >= 0xA1 && c <= 0xDF) {
                            f_euc = 1;
                            break;
                        }
                    } else if (c >= 0xA1 && c <= 0xFE) {
                        if (u8 != 0x8F) f_euc = 1;
                        break;
                    }
                } 
                f_euc = 0;
                break;
            }
            /* Shift_JIS*/
            switch (f_sjis) {
            // Single bytes are ASCII and 0xA1–0xDF; 0x81–0x9F and 0xE0–0xFC lead a two-byte
            // character whose trail must be 0x40–0x7E or 0x80–0xFC.
            case 1:
                if (c < 0x80) break;
                if (c >= 0xA1 && c <= 0xDF) break;
                if (c >= 0x81 && c <= 0x9F || c >= 0xE0 && c <= 0xFC) {
                    f_sjis = 2;
                    break;
                }
                f_sjis = 0;
                break;
            case 2:
                if (c >= 0x40 && c <= 0x7E || c >= 0x80 && c <= 0xFC) {
                    f_sjis = 1;
                    break;
                }
                f_sjis = 0;
                break;
            }
            /* UTF-8 */
            switch (f_utf8) {
            case 1:
                if (c < 0x80) break;
                // Only two- and three-byte leads (110xxxxx, 1110xxxx) are accepted, so any other
                // high byte rejects UTF-8. Right after a rejection the one-survivor rule of the
                // early exit is applied at once.
                if ((c & 0xE0) == 0xC0 || (c & 0xF0) == 0xE0) {
                    f_utf8 = 2;
                    break;
                }
                f_utf8 = 0;
                if (!has_8bit) break;
                if (f_sjis != 0) {
                    if (f_euc == 0) return Shift_JIS;
                } else {
                    if (f_euc != 0)
                        return EUC_JP;
                    else
                        return ISO_8859_1;
                }
                break;
            case 2:
                {
                    // After a 1110xxxx lead the first continuation keeps state 2 and the second
                    // returns to 1: for E3 81 82, 81 follows E3 and stays in 2, and 82 follows 81
                    // and goes back to 1.
                    int u8 = b[i - 1] & 0xFF;
                    if ((u8 & 0xE0) == 0xC0) {
                        if ((c & 0xC0) == 0x80) {
                            f_utf8 = 1;
                            break;
                        }
                    } else if ((c & 0xC0) == 0x80) {
                        if ((u8 & 0xF0) != 0xE0) f_utf8 = 1;
                        break;
                    }
                }
                f_utf8 = 0;
                if (!has_8bit) break;
                if (f_sjis != 0) {
                    if (f_euc == 0) return Shift_JIS;
                } else {
                    if (f_euc != 0)
                        return EUC_JP;
                    else
                        return ISO_8859_1;
                }
                break;
            }
        }
        // Machines left in state 2, cut off mid-character, count as failed like state 0. If
        // Shift_JIS survives with another machine, or EUC-JP and UTF-8 both survive, the result is
        // null.
        if (!has_8bit) return US_ASCII;
        if (f_sjis == 1) {
            if (f_euc == 1 || f_utf8 == 1) return null;
            return Shift_JIS;
        } else if (f_euc != 1) {
            if (f_utf8 == 1) return UTF_8;
            return ISO_8859_1;
        } else if (f_utf8 != 1) {
            return EUC_JP;
        }
        return null;
    }
}
