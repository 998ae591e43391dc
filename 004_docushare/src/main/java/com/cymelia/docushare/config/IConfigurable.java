package com.cymelia.docushare.config;

import java.rmi.Remote;

/**
 * The settings side of a service, exported with kind 2. The target names what to read or write;
 * a service with one settings bean takes any target.
 */
public interface IConfigurable extends Remote
{
    public Object getConfig(Object target) throws Exception;

    public void setConfig(Object target, Object value) throws Exception;

    public boolean canTestConfig(Object target) throws Exception;

    public boolean testConfig(Object target, Object value) throws Exception;
}
