package com.cymelia.docushare.monitor;

import java.io.Serializable;
import java.util.Vector;

/**
 * A snapshot of the services the monitor runs: a ServiceStatus for each.
 */
public class SystemState implements Serializable
{
    static final long serialVersionUID = 1L;

    private final Vector status;

    public SystemState(Vector status) { this.status = status; }

    public Vector getStatus() { return status; }
}
