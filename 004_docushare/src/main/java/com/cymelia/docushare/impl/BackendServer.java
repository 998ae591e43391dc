package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbSimpleDocClassHelper;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.impl.client.DSClientEventListenerProxyImpl;
import com.cymelia.docushare.impl.server.DSLicenseBean;
import com.cymelia.docushare.impl.server.governorDiagnosticReport;
import com.cymelia.docushare.ingester.DSIngesterStats;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * The object server as exported over RMI: its identity, its class data and labels, its
 * settings locations, licence, federation and events, and the sessions it opens. A password
 * arrives encoded by impl.server.encodeUtility.
 */
public interface BackendServer extends Remote
{
    /**
     * Throws DSException 28 when the server doesn't speak the client's API version.
     */
    public void assureAPICompatibility(String apiVersion) throws DSException, RemoteException;

    public String getHost() throws RemoteException;

    public DSServerID getID() throws RemoteException;

    /**
     * Sends the listener the events whose bits the mask holds (see DSServerEventListener).
     */
    public void addEventListener(DSClientEventListenerProxyImpl listener, int eventMask, String name)
        throws RemoteException;

    public void removeEventListener(DSClientEventListenerProxyImpl listener) throws RemoteException;

    /**
     * The registry URL of the named service of this server.
     */
    public String getRMIAddress(String key) throws RemoteException;

    /**
     * The registry URL of the settings (kind 2) of a named settings group: "Common",
     * "mimetypes", "DSServer" …
     */
    public String getConfigLocation(String configName) throws RemoteException;

    public DSLicenseBean getLicenseBean() throws RemoteException;

    public int getLimit(long moduleCode) throws RemoteException;

    public String getEffectiveVersion() throws RemoteException;

    public boolean isLicenseValid() throws RemoteException;

    /**
     * A guest session.
     */
    public SessionInfoBean createSession() throws DSException, RemoteException;

    public SessionInfoBean createSession(String applicationName) throws DSException, RemoteException;

    public SessionInfoBean createSession(String domain, String username, String password)
        throws DSException, RemoteException;

    public SessionInfoBean createSession(String domain, String username, String password,
                                         String applicationName)
        throws DSException, RemoteException;

    public SessionInfoBean createSession(DSCredential credential) throws DSException, RemoteException;

    public SessionInfoBean createSession(DSCredential credential, String applicationName)
        throws DSException, RemoteException;

    /**
     * A session that may only change the user's password; it opens even when the password has
     * expired or must be changed.
     */
    public SessionInfoBean createChangePasswordSession(String domain, String username, String password)
        throws DSException, RemoteException;

    /**
     * A credential for the principal, valid for the given milliseconds (0 for as long as the
     * server runs). Only the server's own code calls this.
     */
    public DSCredential createCredential(DSHandle principal, long validForMillis)
        throws DSException, RemoteException;

    public String getSystemDomain() throws RemoteException;

    public String[] getDomainNames(boolean enabledOnly) throws RemoteException;

    public String[] getInternalDomainNames() throws RemoteException;

    public DbClass[] getDSClasses() throws RemoteException;

    public DbLinkDesc[] getLinkDescs() throws RemoteException;

    public DbSimpleDocClassHelper getSimpleDocClassHelper() throws RemoteException;

    public DbClassLabels getLabels(String className, Locale locale) throws DSException, RemoteException;

    public String[] getLicensedUserLevels() throws RemoteException;

    public HashMap<String, HashSet<String>> getSpacesClassNames() throws RemoteException;

    /**
     * Link type to DbLinkLabels, in the locale.
     */
    public Map getLinkLabels(Locale locale) throws RemoteException;

    /**
     * Access operation (Integer) to DbOpLabels, in the locale.
     */
    public Map getOpLabels(Locale locale) throws RemoteException;

    public String getErrorCodeString(int errorCode, Locale locale) throws RemoteException;

    public int getActiveGuestCount() throws RemoteException;

    public int getGuestLimitExceededCount() throws RemoteException;

    public long getConnectionRequestCount() throws RemoteException;

    public void ping(String message) throws RemoteException;

    public DSServerID getModeratorID() throws RemoteException;

    public boolean isModerator() throws RemoteException;

    public void joinFederation(DSServerID moderatorID, String passcode) throws DSException, RemoteException;

    public void addForeignMemberSite(DSSiteInfo siteInfo) throws DSException, RemoteException;

    public void removeForeignMemberSite(String serverIDString) throws DSException, RemoteException;

    /**
     * The member sites this server keeps.
     */
    public DSSiteInfo[] getMemberSites() throws RemoteException;

    /**
     * Forgets the federation: no moderator, no member sites.
     */
    public void deleteFederation() throws DSException, RemoteException;

    public String[] getEventApplicationNames() throws RemoteException;

    public String[] getEventTypes(String applicationName) throws RemoteException;

    public String getEventApplicationLabel(String applicationName, Locale locale) throws RemoteException;

    public DSApplicationEventDataDescription getApplicationEventDataDescription(String eventType)
        throws DSException, RemoteException;

    public void registerApplicationEvent(DSApplicationEventDataDescription description)
        throws DSException, RemoteException;

    public void unregisterApplicationEvent(String applicationName, String eventType)
        throws DSException, RemoteException;

    public boolean careAboutSpaces() throws RemoteException;

    public Date getLastSchemaChangeTime() throws RemoteException;

    public Date getMachineTime() throws RemoteException;

    public Date getLastLabelChangeTime() throws RemoteException;

    public governorDiagnosticReport getGovernorDiagnosticReport() throws RemoteException;

    public DSIngesterStats getIngesterStats() throws RemoteException;
}
