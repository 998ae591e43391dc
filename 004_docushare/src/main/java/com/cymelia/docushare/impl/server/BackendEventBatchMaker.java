package com.cymelia.docushare.impl.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the events of one server call, to be sent to the listeners together when the call is
 * done.
 */
public class BackendEventBatchMaker
{
    private final List<Object[]> events = new ArrayList<Object[]>();

    public void add(int eventType, Object data)
    {
        events.add(new Object[] { Integer.valueOf(eventType), data });
    }

    /**
     * The events so far, each as { Integer type, data }; the batch is then empty.
     */
    public List<Object[]> takeEvents()
    {
        List<Object[]> taken = new ArrayList<Object[]>(events);
        events.clear();
        return taken;
    }
}
