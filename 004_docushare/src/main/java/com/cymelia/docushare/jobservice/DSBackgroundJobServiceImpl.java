package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.db.Database;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.jdbc.HandleHelper;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * The background job service: it queues jobs in the database and runs them, one at a time, on a
 * BackgroundJobThread. Exported over RMI as its DSService (monitor) and IConfigurable
 * (settings), through DSBackgroundJobServiceImpl_Stub.
 */
public class DSBackgroundJobServiceImpl implements DSBackgroundJobService, DSService, IConfigurable
{
    static final String SERVICE_NAME = "jobservice";

    DSBackgroundJobPropertyBean b = new DSBackgroundJobPropertyBean();
    final BackendServer bserver;
    final DSLogger logger = DSLogger.getInstance(DSBackgroundJobServiceImpl.class);
    /**
     * Jobs queued or running; the thread skips its pass when there are none.
     */
    volatile int runnableJobCount = 0;
    /**
     * Job counts by user, dropped when the user's jobs change.
     */
    final Map jobCountCache = Collections.synchronizedMap(new HashMap());

    private final Database database;
    private final String propertiesFileName;
    private BackgroundJobThread thread = null;

    /**
     * Reads the settings file when it exists and counts the jobs left queued or running.
     */
    public DSBackgroundJobServiceImpl(BackendServer bserver, Database database,
                                      String propertiesFileName)
        throws Exception
    {
        this.bserver = bserver;
        this.database = database;
        this.propertiesFileName = propertiesFileName;
        if (new File(propertiesFileName).isFile()) b.load(propertiesFileName);
        logger.setLevel(Level.toLevel(b.getLogLevel(), Level.INFO));
        DbConnection c = getConnection("DSBackgroundJobServiceImpl");
        try {
            runnableJobCount = c.getBackgroundJobIDs(true, null).length;
        } finally {
            releaseConnection(c);
        }
    }

    DbConnection getConnection(String commandName) throws DSException
    {
        return database.getConnection(commandName);
    }

    void releaseConnection(DbConnection connection) throws DSException
    {
        database.releaseConnection(connection);
    }

    // ---------------------------------------------------------------- DSBackgroundJobService

    public int getBackgroundJobCount(DSHandle userInfo) throws DSException
    {
        Integer n = (Integer)jobCountCache.get(userInfo);
        if (n == null) {
            DbConnection c = getConnection("getBackgroundJobCount");
            try {
                n = Integer.valueOf(c.countBackgroundJobs(userInfo, true));
            } finally {
                releaseConnection(c);
            }
            jobCountCache.put(userInfo, n);
        }
        return n.intValue();
    }

    public DSBackgroundJobID[] getBackgroundJobIDs(boolean queryInProgress) throws DSException
    {
        DbConnection c = getConnection("getBackgroundJobIDs");
        try {
            return c.getBackgroundJobIDs(queryInProgress, null);
        } finally {
            releaseConnection(c);
        }
    }

    public DSBackgroundJobInfo getBackgroundJobInfo(DSBackgroundJobID backgroundJobID) throws DSException
    {
        DbConnection c = getConnection("getBackgroundJobInfo");
        try {
            return c.getBackgroundJobInfo(backgroundJobID);
        } finally {
            releaseConnection(c);
        }
    }

    /**
     * Removes a job that isn't running; only the user who asked for it or an administrator may.
     */
    public void destroyBackgroundJob(DSBackgroundJobID backgroundJobID, DSHandle userInfo) throws DSException
    {
        DbConnection c = getConnection("destroyBackgroundJob");
        try {
            DSBackgroundJobInfo info = c.getBackgroundJobInfo(backgroundJobID);
            if (!info.getUserHandle().equals(userInfo) && !userInfo.equals(HandleHelper.admin_handle)) {
                throw new DSException(5, "Job " + backgroundJobID + " belongs to " + info.getUserHandle());
            }
            c.destroyBackgroundJob(backgroundJobID);
            if (info.getJobState() == 1) runnableJobCount--;
            jobCountCache.remove(info.getUserHandle());
        } finally {
            releaseConnection(c);
        }
    }

    /**
     * Queues a job of any type (see DSBackgroundJobInfo) for the user.
     */
    public DSBackgroundJobID submitJob(int jobType, DSHandle user, String detail) throws DSException
    {
        DbConnection c = getConnection("submitJob");
        try {
            DSBackgroundJobID id = c.submitBackgroundJob(jobType, user, detail);
            runnableJobCount++;
            jobCountCache.remove(user);
            return id;
        } finally {
            releaseConnection(c);
        }
    }

    private static void appendEntries(StringBuilder xml, String element, DSAclEntry[] entries)
    {
        if (entries == null) return;
        for (int i = 0; i < entries.length; i++) {
            xml.append("<").append(element).append(" principal=\"").append(entries[i].principal)
               .append("\" permissions=\"").append(entries[i].permissions).append("\"/>");
        }
    }

    private static void appendHandles(StringBuilder xml, String element, DSHandle[] handles)
    {
        if (handles == null) return;
        for (int i = 0; i < handles.length; i++) {
            xml.append("<").append(element).append(" handle=\"").append(handles[i]).append("\"/>");
        }
    }

    public DSBackgroundJobID modifyAclEntriesBackground(DSHandle handleToModify, DSAclEntry[] entriesToAdd,
            DSAclEntry[] entriesToRemove, DSHandle[] principalsToRemove, boolean requestedCascade,
            boolean strictBreadth, String jobDetails, DbMembership dbConnection)
        throws DSException
    {
        StringBuilder xml = new StringBuilder("<parameters cascade=\"" + requestedCascade
            + "\" strictHierarchy=\"" + strictBreadth + "\">");
        appendHandles(xml, "target", new DSHandle[] { handleToModify });
        appendEntries(xml, "add", entriesToAdd);
        appendEntries(xml, "remove", entriesToRemove);
        appendHandles(xml, "removePrincipal", principalsToRemove);
        return submitJob(0, dbConnection.getPrincipalHandle(), xml.append("</parameters>").toString());
    }

    public DSBackgroundJobID expungeObjectsBackground(DSHandle[] targets, boolean alsoDeleteChildren,
            String jobDetails, DbMembership dbConnection)
        throws DSException
    {
        StringBuilder xml = new StringBuilder("<parameters alsoDeleteChildren=\"" + alsoDeleteChildren + "\">");
        appendHandles(xml, "handle", targets);
        return submitJob(1, dbConnection.getPrincipalHandle(), xml.append("</parameters>").toString());
    }

    public DSBackgroundJobID restoreObjectsBackground(DSHandle[] targets, String jobDetails,
            DbMembership dbConnection)
        throws DSException
    {
        StringBuilder xml = new StringBuilder("<parameters>");
        appendHandles(xml, "handle", targets);
        return submitJob(2, dbConnection.getPrincipalHandle(), xml.append("</parameters>").toString());
    }

    public DSBackgroundJobID replaceAclEntriesBackground(DSHandle target, DSAclEntry[] replacementEntries,
            boolean requestedCascade, boolean strictBreadth, String jobDetails, DbMembership dbc)
        throws DSException
    {
        StringBuilder xml = new StringBuilder("<parameters cascade=\"" + requestedCascade
            + "\" strictHierarchy=\"" + strictBreadth + "\">");
        appendHandles(xml, "target", new DSHandle[] { target });
        appendEntries(xml, "replace", replacementEntries);
        return submitJob(3, dbc.getPrincipalHandle(), xml.append("</parameters>").toString());
    }

    // ---------------------------------------------------------------- DSService

    private String state()
    {
        return thread != null && thread.isAlive() ? "Running" : "Not Running";
    }

    public boolean canPause(String serviceName)
    {
        return false;
    }

    public boolean pauseService(String serviceName)
    {
        return false;
    }

    /**
     * Starts or stops the job thread to reach the status's state.
     */
    public boolean changeState(String serviceName, ServiceStatus status)
    {
        return "Running".equals(status.getServiceState()) ? startService(serviceName, status) : stopService(serviceName);
    }

    /**
     * A credential of the site administrator, as whom the service works.
     */
    public DSCredential getCredential(String serviceName) throws DSException, java.rmi.RemoteException
    {
        return bserver.createCredential(HandleHelper.admin_handle, 0L);
    }

    public void killService(String serviceName)
    {
        stopService(serviceName);
    }

    public boolean serviceRestarted(String serviceName, String detail)
    {
        logger.info("Service " + serviceName + " restarted: " + detail);
        return true;
    }

    public synchronized boolean startService(String serviceName, ServiceStatus status)
    {
        if (thread != null && thread.isAlive()) return true;
        thread = new BackgroundJobThread(this);
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    public boolean startService(String serviceName, ServiceStatus status, DSCredential credential)
    {
        return startService(serviceName, status);
    }

    public ServiceStatus statusService(String serviceName)
    {
        return new ServiceStatus(SERVICE_NAME, state(), "ReadWrite");
    }

    public synchronized boolean stopService(String serviceName)
    {
        if (thread != null) {
            thread.shutdown();
            thread = null;
        }
        return true;
    }

    /**
     * Reads the settings file again.
     */
    public boolean updateConfig(String serviceName, ServiceStatus status, String config)
        throws MonitorException
    {
        try {
            DSBackgroundJobPropertyBean fresh = new DSBackgroundJobPropertyBean();
            if (new File(propertiesFileName).isFile()) fresh.load(propertiesFileName);
            b = fresh;
            logger.setLevel(Level.toLevel(b.getLogLevel(), Level.INFO));
            return true;
        } catch (Exception e) {
            throw new MonitorException("Can't read " + propertiesFileName + ": " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- IConfigurable

    public Object getConfig(Object key)
    {
        return b;
    }

    /**
     * Takes the new settings and writes them to the settings file.
     */
    public void setConfig(Object value, Object key) throws Exception
    {
        DSBackgroundJobPropertyBean fresh = (DSBackgroundJobPropertyBean)value;
        fresh.store(propertiesFileName);
        b = fresh;
        logger.setLevel(Level.toLevel(b.getLogLevel(), Level.INFO));
    }

    public boolean canTestConfig(Object key)
    {
        return true;
    }

    /**
     * Settings pass when the interval and connection limit are positive.
     */
    public boolean testConfig(Object value, Object key)
    {
        if (!(value instanceof DSBackgroundJobPropertyBean)) return false;
        DSBackgroundJobPropertyBean v = (DSBackgroundJobPropertyBean)value;
        return v.getJobCheckIntervalSeconds() > 0 && v.getMaxConnectionsDuringJobCheckInterval() > 0;
    }
}
