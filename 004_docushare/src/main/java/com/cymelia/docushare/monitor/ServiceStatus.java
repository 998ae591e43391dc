package com.cymelia.docushare.monitor;

import java.io.Serializable;

/**
 * A snapshot of one service: its name, its state ("Not Running", "Initialized", "Running" …)
 * and the system state it runs in ("ReadWrite", "Admin" …).
 */
public class ServiceStatus implements Serializable
{
    static final long serialVersionUID = 1L;

    private final String serviceName;
    private final String serviceState;
    private final String serviceSystemState;

    public ServiceStatus(String serviceName, String serviceState, String serviceSystemState)
    {
        this.serviceName = serviceName;
        this.serviceState = serviceState;
        this.serviceSystemState = serviceSystemState;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public String getServiceState()
    {
        return serviceState;
    }

    public String getServiceSystemState()
    {
        return serviceSystemState;
    }
}
