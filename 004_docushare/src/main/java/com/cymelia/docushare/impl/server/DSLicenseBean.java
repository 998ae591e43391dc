package com.cymelia.docushare.impl.server;

import java.io.Serializable;
import java.util.Date;

/**
 * The server's licence. This server holds none: no module is licensed and no licence period
 * applies.
 */
public class DSLicenseBean implements Serializable
{
    static final long serialVersionUID = 1L;

    public boolean isLicensed(long moduleCode)
    {
        return false;
    }

    /**
     * The start and end of the licence period; none here.
     */
    public Date[] getEffectiveDate()
    {
        return new Date[0];
    }
}
