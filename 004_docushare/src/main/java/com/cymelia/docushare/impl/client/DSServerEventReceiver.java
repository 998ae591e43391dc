package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.event.DSSpacesChangedEvent;

import java.util.Date;

/**
 * Where the server cannot call back (behind a firewall), polls it instead: every interval it
 * compares the server's schema and label change times with those last seen, and drops the
 * cached settings, whose changes it cannot see, so they reload on next use.
 */
public class DSServerEventReceiver extends Thread
{
    private final DSServerImpl server;
    private final long interval;
    private volatile boolean keepGoing = true;
    private Date schemaTime = null;
    private Date labelTime = null;

    public DSServerEventReceiver(DSServerImpl server)
    {
        super("DSServerEventReceiver");
        this.server = server;
        this.interval = Long.getLong("com.cymelia.docushare.eventPollSeconds", 30L).longValue() * 1000L;
        setDaemon(true);
    }

    public void shutdown()
    {
        keepGoing = false;
        interrupt();
    }

    public void run()
    {
        while (keepGoing) {
            try {
                Date s = server.getLastSchemaChangeTime();
                Date l = server.getLastLabelChangeTime();
                if (schemaTime != null && !schemaTime.equals(s)) {
                    server.onClassesChanged();
                    server.onSpacesChanged(new DSSpacesChangedEvent());
                }
                if (labelTime != null && !labelTime.equals(l)) server.onClassStringsChanged();
                schemaTime = s;
                labelTime = l;
                server.onConfigChanged("Common");
                server.onConfigChanged("mimetypes");
                server.onConfigChanged("license");
            } catch (Exception e) {
                // the server is away; try again next time
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                // shutdown
            }
        }
    }
}
