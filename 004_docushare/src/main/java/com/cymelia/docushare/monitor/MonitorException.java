package com.cymelia.docushare.monitor;

/**
 * Thrown by a service's monitor interface when the service cannot do what the monitor asked.
 */
public class MonitorException extends Exception
{
    public MonitorException(String message)
    {
        super(message);
    }
}
