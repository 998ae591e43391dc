package jp.co.beltelio.docushare.amber.object;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

/**
 * Helpers for URLs and template arguments.
 */
public class Utils {

    /**
     * Percent-encodes, as UTF-8, the characters that may not stand in a URL as they are (controls,
     * space and non-ASCII); the URL's own syntax is kept.
     */
    public static String UTF8PercentEncode(String url) {
        StringBuilder out = new StringBuilder(url.length());
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            if (b > 0x20 && b < 0x7f) {
                out.append((char) b);
            } else {
                out.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return out.toString();
    }

    /**
     * Returns the named argument.
     * @exception VDFInvalidArgumentException if it is missing or not a string
     */
    public static String getStringArg(Map args, String name) throws VDFInvalidArgumentException {
        Object value = args.get(name);
        if (!(value instanceof String)) {
            throw new VDFInvalidArgumentException(name);
        }
        return (String) value;
    }
}
