package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSUser;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/** Formatting helpers of the web app. */
public class GenericUtil {

    /**
     * Return the date and time in the locale's medium format.
     */
    public static String dateToString(Date date, Locale locale) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale).format(date);
    }

    /**
     * Return the user's login name.
     */
    public static String getShortName(DSUser user, DSSession dssession) throws DSException {
        return user.getUserName();
    }
}
