package com.cymelia.docushare.impl.util;

import org.apache.log4j.Priority;

/**
 * A log priority that the services' log level settings offer.
 */
public class DSPriority extends Priority
{
    private DSPriority(Priority priority)
    {
        super(priority.toInt(), priority.toString(), priority.getSyslogEquivalent());
    }

    /**
     * FATAL, ERROR, WARN, INFO and DEBUG.
     */
    public static DSPriority[] getAllPossibleDSPriorities()
    {
        Priority[] all = Priority.getAllPossiblePriorities();
        DSPriority[] priorities = new DSPriority[all.length];
        for (int i = 0; i < all.length; i++) priorities[i] = new DSPriority(all[i]);
        return priorities;
    }
}
