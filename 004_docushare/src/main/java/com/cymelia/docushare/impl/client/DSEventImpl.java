/*
 * Derives an event's year, month and day from its start_date property, read through a Calendar in
 * the session's locale.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSEvent;

import java.util.Calendar;
import java.util.Date;

/**
 * A calendar event as a session read it.
 */
public class DSEventImpl extends DSObjectImpl implements DSEvent
{
    public DSEventImpl(DSSessionImpl session, DbResultItem item)
    {
        super(session, item);
    }

    private int startField(int field) throws DSException
    {
        // A new Calendar is made for each call, so each getter reads start_date again from the
        // pending changes or the property cache.
        Calendar c = Calendar.getInstance(session.getLocale());
        c.setTime((Date)get("start_date"));
        return c.get(field);
    }

    public int getYear() throws DSException
    {
        return startField(Calendar.YEAR);
    }

    public int getMonth() throws DSException
    {
        // Calendar months start at 0, so January (0) is returned as 1.
        return startField(Calendar.MONTH) + 1;
    }

    public int getDay() throws DSException
    {
        return startField(Calendar.DAY_OF_MONTH);
    }
}
