package com.cymelia.docushare.amber.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The web app's messages, read from messages/messages_&lt;locale&gt;.properties on the class path.
 * A key without a message gives the key itself.
 */
public class MessageDB {

    private static final String BUNDLE = "messages.messages";

    public static String get(String key, Locale locale) {
        try {
            return ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.ENGLISH : locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Return the message with its {n} placeholders replaced by the arguments.
     */
    public static String get(String key, Object[] args, Locale locale) {
        String text = get(key, locale);
        if (args == null || args.length == 0) {
            return text;
        }
        return new MessageFormat(text, locale == null ? Locale.ENGLISH : locale).format(args);
    }
}
