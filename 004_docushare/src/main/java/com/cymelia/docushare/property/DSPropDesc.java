package com.cymelia.docushare.property;

import java.util.Locale;

/**
 * Describes one property of a class.
 */
public interface DSPropDesc
{
    public String getName();

    public String getPropLabel(Locale locale);
}
