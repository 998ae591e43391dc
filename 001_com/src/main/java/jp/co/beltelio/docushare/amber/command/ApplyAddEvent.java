/*
 * Builds an event's property set in two stages: ApplyAdd.createPrototype supplies the generic
 * properties, then dayTime derives a start and end date from the request's day and time fields
 * where none was given. A date already present in the prototype is never overwritten.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.property.DSProperties;

import java.util.Calendar;
import java.util.Date;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Builds the prototype of an event: as for any object, except that a start or end date not
 * given whole is made of the calendar day ("year", "month" from 1, "day") and the times
 * "start_hour"/"start_minute" and "end_hour"/"end_minute".
 */
public class ApplyAddEvent {

    public static DSProperties createPrototype(WebRequest request, DSClass dsclass)
            throws DSException, DSWebException {
        DSProperties props = ApplyAdd.createPrototype(request, dsclass);
        Integer year = request.getIntegerParameter("year");
        Integer month = request.getIntegerParameter("month");
        Integer day = request.getIntegerParameter("day");
        // Dates are derived only when all three day fields are present. end_date also needs an
        // end_hour parameter, so without one no end date is set even though the day is known.
        if (year != null && month != null && day != null) {
            if (props.getPropValue("start_date") == null) {
                props.setPropValue("start_date", dayTime(request, year, month, day, "start"));
            }
            if (props.getPropValue("end_date") == null && request.getParameter("end_hour") != null) {
                props.setPropValue("end_date", dayTime(request, year, month, day, "end"));
            }
        }
        return props;
    }

    private static Date dayTime(WebRequest request, int year, int month, int day, String prefix)
            throws DSWebIllegalFormatException {
        Integer hour = request.getIntegerParameter(prefix + "_hour");
        Integer minute = request.getIntegerParameter(prefix + "_minute");
        Calendar cal = Calendar.getInstance(request.getLocale());
        // clear() first zeroes every field, so seconds and milliseconds are 0, and a missing hour
        // or minute counts as 0. Month is shifted because Calendar counts from 0: month 3, day 15,
        // start_hour 9 and no start_minute give 15 March at 09:00. The default lenient Calendar
        // rolls month 13 over into January of the next year.
        cal.clear();
        cal.set(year, month - 1, day, hour == null ? 0 : hour, minute == null ? 0 : minute);
        return cal.getTime();
    }
}
