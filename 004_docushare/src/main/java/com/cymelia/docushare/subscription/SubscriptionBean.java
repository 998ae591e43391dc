package com.cymelia.docushare.subscription;

import java.io.Serializable;

/**
 * The settings of the subscription service ("Subscription"): its log level.
 */
public class SubscriptionBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private String logLevel = "INFO";

    public String getLogLevel() { return logLevel; }

    public void setLogLevel(String logLevel) { this.logLevel = logLevel; }
}
