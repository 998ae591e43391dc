package com.cymelia.docushare.amber.util;

import java.util.Locale;

/** Messages for the admin pages and their style sheets, from the web messages. */
public class XSLTMessage {

    public static String getMessage(String key, Locale locale) {
        return MessageDB.get(key, locale);
    }

    public static String getMessage(String key, Object[] args, Locale locale) {
        return MessageDB.get(key, args, locale);
    }
}
