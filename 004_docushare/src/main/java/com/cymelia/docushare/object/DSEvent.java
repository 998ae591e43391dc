package com.cymelia.docushare.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;

/**
 * A calendar event; year, month (1 to 12) and day are those of its start date.
 */
public interface DSEvent extends DSObject
{
    public int getYear() throws DSException;

    public int getMonth() throws DSException;

    public int getDay() throws DSException;
}
