// Stand-in for the wiki engine's settings service ("Sparrow").
package com.parc.sparrow.config;

import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.rmi.server.UnicastRemoteObject;

/**
 * STAND-IN for the wiki engine's settings service (the engine is not rebuilt here): it holds the
 * engine's settings and keeps them in sparrow.properties in the object server's config folder.
 * The object server exports it as "Sparrow" (setting ds.services).
 */
public class InteractConfigurable extends UnicastRemoteObject implements IConfigurable
{
    private final String file;
    private InteractPropertyBean bean = new InteractPropertyBean();

    public InteractConfigurable() throws Exception
    {
        file = DSUtil.checkConfigLocation("com.parc.sparrow.config", "sparrow.properties");
        if (new File(file).isFile()) bean.load(file);
    }

    public synchronized Object getConfig(Object key)
    {
        return bean;
    }

    public synchronized void setConfig(Object config, Object key) throws Exception
    {
        ((InteractPropertyBean)config).store(file);
        bean = (InteractPropertyBean)config;
    }

    public boolean canTestConfig(Object key)
    {
        return true;
    }

    public boolean testConfig(Object config, Object key)
    {
        return config instanceof InteractPropertyBean;
    }
}
