package com.cymelia.docushare.config;

import java.rmi.Remote;

/**
 * The settings side of a service, exported with kind 2: its settings bean, read and saved whole.
 * The key ("123" from every caller) names the settings; a service with one bean takes any key.
 */
public interface IConfigurable extends Remote
{
    public Object getConfig(Object key) throws Exception;

    public void setConfig(Object config, Object key) throws Exception;

    public boolean canTestConfig(Object key) throws Exception;

    public boolean testConfig(Object config, Object key) throws Exception;
}
