/*
 * Wraps a remote BackendServer and keeps one instance per backend in a static registry, handed out
 * by getDSServer. Most methods pass a call straight to the backend and turn RemoteException into
 * DSException. Other methods cache backend data on first use: the server ID, class and link
 * descriptors, the common and mime config beans, the license bean, link and access-op labels per
 * locale, and the space class names. The constructor checks API compatibility, builds well-known
 * user and group handles from the server ID, loads classes, and then registers either a listener
 * proxy or an event receiver. The on... callbacks clear or rebuild those caches, and close()
 * undoes the registration and removes the instance from the registry.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSApplicationEventDataDescription;
import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSChangePasswordSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.db.DbLinkLabels;
import com.cymelia.docushare.db.DbOpLabels;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbSimpleDocClassHelper;
import com.cymelia.docushare.event.DSSpacesChangedEvent;
import com.cymelia.docushare.federated.DSSiteInfo;
import com.cymelia.docushare.impl.BackendServer;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.SessionInfoBean;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.server.DSLicenseBean;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.server.MimeTypesBean;
import com.cymelia.docushare.impl.server.encodeUtility;
import com.cymelia.docushare.impl.server.governorDiagnosticReport;
import com.cymelia.docushare.ingester.DSIngesterStats;
import com.cymelia.docushare.property.DSLinkDesc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.Random;
import java.util.ResourceBundle;

public class DSServerImpl implements DSServer {
	/**
	 * Registry mapping each BackendServer to its single DSServerImpl. It is locked on itself in
	 * getDSServer and emptied entry by entry in close(). Lookups depend on BackendServer's equals
	 * and hashCode.
	 */
	private static final Map	serverMap		= new HashMap();
	/**
	 * Read once at class load and true whenever the property is set, whatever its value. It only
	 * gates the println diagnostics in the change callbacks.
	 */
	private static boolean		logEnabled		= System
		.getProperty("com.cymelia.docushare.jmslogprint") != null;
	/**
	 * Read once at class load. If the property is absent, string concatenation puts the text
	 * "null" at the start of baseName.
	 */
	private static String		dsHome			=System.getProperty("com.cymelia.docushare.install");
	/**
	 * Path prefix for message files. getResourceBundle appends "_", the locale string and
	 * ".properties", so locale en_US reads <install>/amber/messages/messages_en_US.properties.
	 */
	private static final String	baseName		= dsHome + File.separator
		+ "amber" + File.separator + "messages"
			+ File.separator + "messages";

	/**
	 * Static, so it is shared by every server instance. Keys are message key + "_" + locale
	 * string, e.g. "docushare.object.deleteorexpunged_en". Only messages that were found are
	 * stored, so a miss reads the file again on the next request.
	 */
	private static Map<String, String>				cacheMap	 = new HashMap();

	/**
	 * Language tag that getLocalizedMessage turns into a Locale for its second lookup attempt.
	 */
	private static final String		defaultLocale	= "en";
private Random rand = new Random();
    /**
     * Built without a server ID, unlike _admin_handle, which the constructor builds with getID()
     * and which admin_handle() returns.
     */
    public DSHandle admin_handle = new DSHandle("User", 2L);
    private static Map _fedQMap = new HashMap();

    /**
     * Returns the one instance for this backend, creating and registering it on the first call.
     * Construction runs inside the registry lock, so its remote calls hold up other callers. If
     * the constructor throws, nothing is stored and the next call tries again.
     */
    public static DSServerImpl getDSServer(BackendServer bserver)
        throws DSException
    {
        synchronized (serverMap) {
            DSServerImpl server =
                (DSServerImpl) serverMap.get(bserver);
            if (server == null) {
                server = new DSServerImpl(bserver);
                serverMap.put(bserver, server);
            }
            return server;
        }
    }
    
    /**
     * Remote backend that every pass-through method calls. It is also the key in serverMap and the
     * basis of hashCode and equals.
     */
    final BackendServer bserver;
    /**
     * Class name to DSClassImpl. updateDSClasses replaces the whole map rather than editing it.
     */
    private Map classMap;
    /**
     * Link type to DSLinkDescImpl, replaced as a whole together with classMap.
     */
    private Map linkMap;

    /**
     * Locale to the backend's per-locale map of link type to DbLinkLabels. It is null until the
     * first label lookup and again after invalidateLinkLabels().
     */
    private Map linkLabelMap;
    /**
     * Locale to the backend's per-locale map of Integer access op to DbOpLabels, filled by
     * getOpLabels.
     */
    private Map opLabelMap;

    /**
     * Cached helper that translates class names before class lookups. Null means the next
     * getSimpleDocClassHelper call fetches it from the backend.
     */
    private DbSimpleDocClassHelper simpleDocClassHelper = null;

    /**
     * These handles use fixed user and group IDs tied to this server's ID. The constructor sets
     * them and the no-argument accessors below return them.
     */
    private DSHandle _admin_handle = null;
    private DSHandle _guest_handle = null;
    private DSHandle _site_admin_handle = null;
    private DSHandle _content_admin_handle = null;
    private DSHandle _account_admin_handle = null;
    private DSHandle _all_users_handle = null;
    private DSHandle _registered_users_handle = null;
    private DSHandle _minimum_users_handle = null;
    private DSHandle _all_but_readonly_users_handle = null;
    
    private DSServerImpl(BackendServer bserver)
        throws DSException
    {
        // The order matters here. bserver must be set before getID() and updateDSClasses(), which
        // call it, and the handles need the server ID.
        this.bserver = bserver;
        classMap = new HashMap();
        linkMap = new HashMap();
        linkLabelMap = null;
        opLabelMap = null;

        String s;
        try {
            // Construction stops with DSException code 28 if the backend's API compatibility check
            // fails over RMI.
            bserver.assureAPICompatibility("06.06.00");
            s = null;
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
        try {
            // Any exception from getHost, not only RemoteException, is wrapped, so an unreachable
            // host fails construction here.
            s = bserver.getHost();
        } catch (Exception e) {
            throw new DSException(e);
        }
        // The first getID() call fetches the ID and caches it in myID, so the handle constructions
        // that follow reuse it without further remote calls.
        _admin_handle = new DSHandle("User", 2L, getID());
        _guest_handle = new DSHandle("User", 1L, getID());
        _site_admin_handle = new DSHandle("Group", 1L, getID());
        _content_admin_handle = new DSHandle("Group", 2L, getID());
        _account_admin_handle = new DSHandle("Group", 3L, getID());
        _all_users_handle = new DSHandle("Group", 4L, getID());
        _registered_users_handle = new DSHandle("Group", 5L, getID());
        _minimum_users_handle = new DSHandle("Group", 6L, getID());
        _all_but_readonly_users_handle =
            new DSHandle("Group", 7L, getID());

        // Fills classMap and linkMap, then primes the helper that containsDSClass, getDSClass and
        // createJavaObject need for name translation.
        updateDSClasses();
        getSimpleDocClassHelper();
	// If either system property is set, events come through a DSServerEventReceiver thread.
	// Otherwise a listener proxy is registered with the backend. Only one of myReceiver and
	// myListener is ever set by the constructor.
	if (System.getProperty("com.cymelia.docushare.rmi.firewall") != null || 
            System.getProperty("com.cymelia.docushare.unnamed_queue_receivers") 
            != null) {
		initReceiver();
	} else {
		initListeners();
	}
    }


    /**
     * Like the accessors below, returns a handle created in the constructor, so it is non-null on
     * any fully built instance.
     */
    public DSHandle admin_handle() throws DSException {
	return _admin_handle;
    }
    
    public DSHandle guest_handle() throws DSException {
	return _guest_handle;
    }

    public DSHandle site_admin_handle() throws DSException {
	return _site_admin_handle;
    }

    public DSHandle content_admin_handle() throws DSException {
	return _content_admin_handle;
    }

    public DSHandle account_admin_handle() throws DSException {
	return _account_admin_handle;
    }

    public DSHandle all_users_handle() throws DSException {
	return _all_users_handle;
    }

    public DSHandle registered_users_handle() throws DSException {
	return _registered_users_handle;
    }

    public DSHandle minimum_users_handle() throws DSException {
	return _minimum_users_handle;
    }

    public DSHandle all_but_readonly_users_handle() throws DSException {
	return _all_but_readonly_users_handle;
    }

    private DSClientEventListenerProxyImpl myListener = null;
    
    /**
     * Wraps a DSServerEventListener bound to this server in a proxy and registers it with the
     * backend under the name "DSServer" with a fixed event mask. The proxy is kept in myListener
     * so close() can deregister and unexport it.
     */
    private void initListeners() throws DSException {       
        try {
            myListener = new DSClientEventListenerProxyImpl(new DSServerEventListener(this), 0);
            bserver.addEventListener(myListener, 268480512, "DSServer");
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

	private DSServerEventReceiver myReceiver = null;
	/**
	 * Unlike initListeners, failures are printed and swallowed, so construction still succeeds. If
	 * start() throws after the receiver is built, myReceiver stays set and close() will still call
	 * shutdown on it.
	 */
	protected void initReceiver() throws DSException {
		try {
			myReceiver = new DSServerEventReceiver(this);
			myReceiver.start();
		} catch (Exception e) {
			System.out.println("DSServerImpl.initReceiver: Couldn't init receiver!");
			e.printStackTrace();
		}
	}
    
    /**
     * Clears only the cache named by the argument ("Common", "mimetypes" or "license"); other
     * names are ignored. A null argument throws NullPointerException from equals. Only the common
     * config is cleared under its lock.
     */
    public void onConfigChanged(String configThatChanged) {
        if (logEnabled) System.out.println("DSServerImpl.onConfigChanged called with " + configThatChanged);
        if (configThatChanged.equals("Common")) {
            synchronized (commonConfigSynchronizer) {
                // dropped here and reloaded lazily by getCommonConfig()
                commonConfig = null;       
		// Logs the count from the current thread's group as a diagnostic when logging is on.
		if (logEnabled) System.out.println("dumped commonConfig, grpId=" + Thread.currentThread().getThreadGroup().activeGroupCount());
            }
        } else if (configThatChanged.equals("mimetypes")) {
            // The next getMimeTypesConfig call reloads the bean and reconnects.
            mimeConfig = null;
	    if (logEnabled) System.out.println("dumped mimeConfig");
        } else if (configThatChanged.equals("license")) {
		if (logEnabled) System.out.println("Dumping the cached license");
            // The next isLicensed or getEffectiveDate call fetches a fresh license bean.
            licenseBean = null;
        }
    }
    /**
     * Marks the labels of the current DSClassImpl instances invalid before updateDSClasses
     * replaces them, then drops and refetches the class-name helper. A DSException is swallowed.
     * Because updateDSClasses assigns its maps only after both remote calls succeed, a failed
     * reload leaves the previous maps in place.
     */
    public void onClassesChanged() {
        if (logEnabled) System.out.println("DSServerImpl.onClassesChanged called");
        try {
            DSClass[] classes = getDSClasses();
            for (int i = 0; i < classes.length; i++) {
                ((DSClassImpl)classes[i]).invalidateClassLabels();
            }
            // Invalidation uses the old instances returned by getDSClasses; the rebuild must come
            // afterwards or the new ones would be invalidated instead.
            updateDSClasses();
            simpleDocClassHelper = null;
            getSimpleDocClassHelper();
        }
        catch (DSException e) 
        {  }
    }

    /**
     * Same rebuild as onClassesChanged, plus dropping every cached link label, so each locale's
     * labels are fetched again on next use.
     */
    public void onClassStringsChanged() {
        if (logEnabled) System.out.println("DSServerImpl.onClassStringsChanged called ");
        try {
            DSClass[] classes = getDSClasses();
            for (int i = 0; i < classes.length; i++) {
                ((DSClassImpl)classes[i]).invalidateClassLabels();
            }
            updateDSClasses();
            invalidateLinkLabels();
            simpleDocClassHelper = null;
            getSimpleDocClassHelper();
        }
        catch (DSException e) 
        {  }
    }

	/**
	 * Reloads space class names right away rather than lazily, then clears the hasSpaces flag so
	 * the next hasSpaces() asks the backend again. If the reload throws, the exception is
	 * swallowed and the flag is left unchanged.
	 */
	public void onSpacesChanged( DSSpacesChangedEvent event ) {
		try {
			// reload all space class names from the server
			updateSpacesClassNames();
			// Reset after the reload, so a failed reload also leaves the cached hasSpaces answer
			// in place.
			knowAboutHasSpaces = false;
		}
		catch( DSException e ) {
		}
	}

    /**
     * Pass-through that asks the backend for the address registered under key.
     */
    public String getRMIAddress(String key) throws DSException {
        try {
            return bserver.getRMIAddress(key);
        }
        catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }
    public BackendServer getBServer() {
        return bserver;
    }

    /** 
     * returns the DSCommonProps bean for this server
     */
    private DSCommonPropsBean commonConfig = null;
    /**
     * Remote config object from the most recent getCommonConfig load. saveCommonConfig writes
     * through it, so a load must happen first; otherwise the NullPointerException is caught and
     * reported as DSException code 20.
     */
    private IConfigurable commonIConfigurableImpl = null;
    /**
     * Used only as a lock object guarding commonConfig and commonIConfigurableImpl.
     */
    private Boolean commonConfigSynchronizer = new Boolean(true);
    public DSCommonPropsBean getCommonConfig() throws DSException {
        synchronized (commonConfigSynchronizer) {
            // Loads in three steps: ask the backend where the "Common" config lives, connect to
            // that name, then fetch the bean. Any failure leaves commonConfig null, so the next
            // call retries, and is reported as DSException code 19.
            if (commonConfig != null) return commonConfig;
            else {
                try {
                    String commonConfigRMIName =
                        bserver.getConfigLocation("Common");
                    commonIConfigurableImpl =
                        (IConfigurable) DSConnect.connect(commonConfigRMIName);
                    commonConfig = (DSCommonPropsBean)
                        commonIConfigurableImpl.getConfig("123");
                    return commonConfig;
                } catch (Exception e) {
                    throw new DSException(19, "Can't find common config", e);
                }
            }
        }
    }

    /** 
     * ensure we always get the latest string from the server 
     */
    public DSCommonPropsBean getCommonConfigNoCache() throws DSException {
        // Clearing and reloading take the lock separately. Another thread may reload in between,
        // in which case the bean that thread loaded is returned.
        synchronized (commonConfigSynchronizer) {
            commonConfig = null;
        }
        return getCommonConfig();
    }

    /** saves a common config to the server */
    public void saveCommonConfig(DSCommonPropsBean b) throws DSException {
        // On success the saved bean becomes the cached one, so later reads see it without a round
        // trip. On failure the cache is unchanged.
        synchronized (commonConfigSynchronizer) {
            try {
                commonIConfigurableImpl.setConfig(b, "123");
                commonConfig = b;
            } catch (Exception e) {
                throw new DSException(20, "Can't set common config", e);
            }
        }
    }
    
    /**
     * Returns the DSServerPropertyBean for this server.
     */
    public DSServerPropertyBean getServerProperties() throws DSException {
        // Nothing is cached. Each call connects again and fetches a fresh bean. The return value
        // of getConfigLocation is not used, but a failure in that call still aborts with
        // DSException code 20.
        try {
            bserver.getConfigLocation("DSServer");
            IConfigurable iconfig = (IConfigurable) 
                        DSConnect.connect("DSServer", 2);
            return (DSServerPropertyBean) iconfig.getConfig("123");
        } catch (Exception e) {
            throw new DSException(20, "Can't set common config", e);
        }
    }

    /** returns the MimeTypeMap config bean */
    private MimeTypesBean mimeConfig = null;
    /**
     * Remote config object from the last mime load, which saveMimeTypesConfig writes through.
     */
    private IConfigurable mimeIConfigurableImpl = null;
    public MimeTypesBean getMimeTypesConfig() throws DSException {
        // Same lazy load as getCommonConfig, but without a lock. A failed load leaves mimeConfig
        // null so the next call retries.
        if (mimeConfig != null) 
			return mimeConfig;
        else {
            try {
                String mimeConfigRMIName =
                    bserver.getConfigLocation("mimetypes");
                mimeIConfigurableImpl = 
                    (IConfigurable) DSConnect.connect(mimeConfigRMIName);
                mimeConfig = (MimeTypesBean)
                    mimeIConfigurableImpl.getConfig("123");
                return mimeConfig;
            } catch (Exception e) {
                throw new DSException(19, "Can't find mime config", e);
            }
        }
    }

    /** saves a mime config to the server */
    public void saveMimeTypesConfig(MimeTypesBean b) throws DSException {
        // mimeConfig is not replaced here, so getMimeTypesConfig keeps returning the earlier bean
        // until onConfigChanged("mimetypes") clears it. Saving before any load fails with
        // DSException code 20.
        try {
            mimeIConfigurableImpl.setConfig(b, "123");
        } catch (Exception e) {
            throw new DSException(20, "Can't set mime config", e);
        }
    }


    /*****************************************************
     * DSServer interface methods
     *****************************************************/

    // DSServer interface
    
    private DSLicenseBean licenseBean = null;

    /**
     * The license bean is fetched once and shared with getEffectiveDate. invalidateLicenseBean,
     * isLicensedNoCache and onConfigChanged("license") clear it.
     */
    public boolean isLicensed(long moduleCode) throws DSException {
        try {
            if (licenseBean == null)
                licenseBean = bserver.getLicenseBean();
            return licenseBean.isLicensed(moduleCode);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }
    
    public boolean isLicensedNoCache(long moduleCode) throws DSException {
	// Dropping the cache first makes isLicensed refetch the bean. That fresh bean also serves
	// later calls.
	licenseBean = null;
        return isLicensed(moduleCode);
    }

    /**
     * Not cached: every call goes to the backend.
     */
    public int getLimit(long moduleCode) throws DSException {
	try
	{
            return bserver.getLimit(moduleCode);
	}
        catch(RemoteException e) 
	{
            throw new DSException(28, e);
	}
    }

    /**
     * Uses the same cached license bean as isLicensed, so it can reflect a bean loaded before a
     * license change until the cache is cleared.
     */
    public Date[] getEffectiveDate() throws DSException {
        try {
            if (licenseBean == null)
                licenseBean = bserver.getLicenseBean();
            return licenseBean.getEffectiveDate();
        }
        catch(RemoteException e)
        {
            throw new DSException(28, e);
        }
    }

    public String getEffectiveVersion() throws DSException {
        try {
            return bserver.getEffectiveVersion();
        }
        catch(RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public boolean isLicenseValid() throws DSException {
        try {
            return bserver.isLicenseValid();
        }
        catch(RemoteException e) {
            throw new DSException(28, e);
        }
    }

    public void invalidateLicenseBean() {
        licenseBean = null;
    }

    public String getHost() throws DSException {
        try {
            return bserver.getHost();
        }
        catch(RemoteException e) {
            throw new DSException(28, e);
        }
    }

    private DSServerID myID = null;

    /**
     * Fetched on the first call and never refetched afterwards. The constructor triggers this
     * through the handle setup.
     */
    public DSServerID getID() throws DSException {
        try {
            if (myID == null)
                myID = bserver.getID();
            return myID;
        }
        catch(RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Copies the backend session's locale onto the session info before wrapping it, so the new
     * DSSessionImpl starts with the server-side locale.
     */
    public DSSession createSession() 
        throws DSException, DSInvalidLicenseException
    {
        try {
            SessionInfoBean sessionInfo = bserver.createSession();
			BackendSession bs = sessionInfo.getBSession();
			Locale l = bs.getLocale();
			sessionInfo.setLocale(l);
	    return new DSSessionImpl(this, sessionInfo);
        }
        catch(RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Same as the no-argument form, but the backend is told the application name.
     */
    public DSSession createSession(String applicationName) 
        throws DSException, DSInvalidLicenseException
    {
        try {
            SessionInfoBean sessionInfo =
                bserver.createSession(applicationName);
			BackendSession bs = sessionInfo.getBSession();
			Locale l = bs.getLocale();
			sessionInfo.setLocale(l);
            return new DSSessionImpl(this, sessionInfo);
        }
        catch(RemoteException e) {
            throw new DSException(28, e);
        }
    }
    
    /**
     * The password is encoded locally before the remote call. An encoding failure becomes
     * DSException code 668, and no session is requested.
     */
    public DSSession createSession(String domain,
                                   String username,
                                   String password)
        throws DSException, DSAuthenticationException, 
               DSInvalidLicenseException
    {
		//password is encoded before the createSession call
		try {
			encodeUtility encoder = new encodeUtility();
			password = encoder.encodeThis(password);
		}
		catch (DSException dse) {
			throw new DSException(668, dse);
		}

        try {
            SessionInfoBean sessionInfo =
                bserver.createSession(domain, username, password);

	    // Same locale copy as the other session factories.
	    sessionInfo.setLocale(sessionInfo.getBSession().getLocale());

            return new DSSessionImpl(this, sessionInfo);
        }
        catch(RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Same as the three-argument form, with the application name passed along.
     */
    public DSSession createSession(String domain,
                                   String username,
                                   String password,
                                   String applicationName)
        throws DSException, DSAuthenticationException, 
               DSInvalidLicenseException
    {
		//password is encoded before the createSession call
		try {
			encodeUtility encoder = new encodeUtility();
			password = encoder.encodeThis(password);
		}
		catch (DSException dse) {
			throw new DSException(668, dse);
		}

        try {
            SessionInfoBean sessionInfo =
                bserver.createSession(domain, username, password,
                                      applicationName);

	    sessionInfo.setLocale(sessionInfo.getBSession().getLocale());

            return new DSSessionImpl(this, sessionInfo);
        }
        catch(RemoteException e) {
            throw new DSException(28, e);
        }
    }
    
    /**
     * Credentials go to the backend unchanged; unlike the username and password forms, there is no
     * encoding step.
     */
    public DSSession createSession(DSCredential credentials)
        throws DSException, DSAuthenticationException,
               DSInvalidLicenseException
    {
        try {
            SessionInfoBean sessionInfo =
                bserver.createSession(credentials);

	    sessionInfo.setLocale(sessionInfo.getBSession().getLocale());

            return new DSSessionImpl(this, sessionInfo);
        }
        catch(RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Same as the credential form, plus the application name.
     */
    public DSSession createSession(DSCredential credentials,
                                   String applicationName)
        throws DSException, DSAuthenticationException,
               DSInvalidLicenseException
    {
        try {
            SessionInfoBean sessionInfo =
                bserver.createSession(credentials, applicationName);

	    sessionInfo.setLocale(sessionInfo.getBSession().getLocale());

            return new DSSessionImpl(this, sessionInfo);
        }
        catch(RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Encodes the password like createSession, but wraps the result in a
     * DSChangePasswordSessionImpl instead of a regular session.
     */
    public DSChangePasswordSession createChangePasswordSession
        (String domain, String username, String password)
        throws DSException, DSAuthenticationException, 
               DSInvalidLicenseException
    {
		//password is encoded before the createChangePasswordSession call
		try {
			encodeUtility encoder
				= new encodeUtility();
			password = encoder.encodeThis(password);
		}
		catch (DSException dse) {
			throw new DSException(668, dse);
		}

        try {
            SessionInfoBean sessionInfo =
                bserver.createChangePasswordSession(domain, username,
                                                    password);
            
	    sessionInfo.setLocale(sessionInfo.getBSession().getLocale());

            return new DSChangePasswordSessionImpl(this, sessionInfo);
        }
        catch(RemoteException e) {
            throw new DSException(28, e);
        }
    }
    
    /**
     * Pass-through to the backend for the system domain name.
     */
    public String getSystemDomain() throws DSException {
        try {
            return bserver.getSystemDomain();
        }
        catch(RemoteException e) {
            throw new DSException(28, e);
        }
    }
    /**
     * Read from the cached common config, so a change shows only after that cache is cleared.
     */
    public String getDefaultLoginDomain() throws DSException {
        return getCommonConfig().getDefaultLoginDomain();
    }
    /**
     * bEnabled is passed through unchanged; the backend decides which domain names match it.
     */
    public String[] getDomainNames(boolean bEnabled) throws DSException {
        try {
            return bserver.getDomainNames(bEnabled);
        }
        catch(RemoteException e) {
            throw new DSException(28, e);
        }
    }
    public String[] getInternalDomainNames() throws DSException {
        try {
            return bserver.getInternalDomainNames();
        }
        catch(RemoteException e) {
            throw new DSException(28, e);
        }
    }

    /**
     * Builds new maps and swaps them in only after both remote calls succeed. A null array from
     * the backend yields an empty map. If two entries share a name or link type, the later one
     * wins.
     */
    public void updateDSClasses() throws DSException {
        DbClass[] dbclasses;
        DbLinkDesc[] dblinks;
        try {
            dbclasses = bserver.getDSClasses();
            dblinks = bserver.getLinkDescs();
        }
        catch (RemoteException e) {
            throw new DSException(28, e);
        }

        // A class that appears in both old and new lists gets a new DSClassImpl, so identity
        // comparisons with instances obtained before the rebuild do not hold.
        Map newClassMap = new HashMap();
        if (dbclasses != null) {
            for (int i = 0; i < dbclasses.length; i++) {
                newClassMap.put(dbclasses[i].name, new DSClassImpl(this, dbclasses[i]));
            }
        }

        Map newLinkMap = new HashMap();
        if (dblinks != null) {
            for (int i = 0; i < dblinks.length; i++) {
                newLinkMap.put(dblinks[i].linkType, new DSLinkDescImpl(this, dblinks[i]));
            }
        }
        classMap = newClassMap;
        linkMap = newLinkMap;
    }

	/**
	 * The name is translated by the helper's getRealClassName before the lookup, because classMap
	 * is keyed by the backend's class names.
	 */
	boolean containsDSClass( String className ) throws DSException {
		synchronized ( classMap ) {
			return classMap.containsKey(getSimpleDocClassHelper().getRealClassName(className));
		}
	}
    
	/**
	 * Returns null for an unknown name rather than throwing, unlike createJavaObject.
	 */
	DSClass getDSClass( String className ) throws DSException {
		synchronized ( classMap ) {
			return (DSClass)classMap.get(getSimpleDocClassHelper().getRealClassName(className));
		}
	}
    
    /**
     * Returns a snapshot array in HashMap order, empty if there are no classes.
     */
    DSClass[] getDSClasses() throws DSException {
        synchronized ( classMap ) {
            return (DSClass[])classMap.values().toArray(new DSClass[0]);
        }
    }
    
    /**
     * Fetched once and cached. Class change callbacks clear it and call this again to refetch.
     */
    public DbSimpleDocClassHelper getSimpleDocClassHelper() 
        throws DSException 
    {
        try {
            if (simpleDocClassHelper == null) {
                simpleDocClassHelper = bserver.getSimpleDocClassHelper();
            }
            return simpleDocClassHelper;
        }
        catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }
    
    /**
     * Not cached here: each call translates the class name and asks the backend.
     */
    public DbClassLabels getLabels(String className, Locale locale)
        throws DSException
    {
        try {
            return bserver.getLabels(getSimpleDocClassHelper().getRealClassName(className), locale);
        }
        catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }
    
    public String[] getLicensedUserLevels() throws DSException {
        try {
            return bserver.getLicensedUserLevels();
        }
        catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }

	private HashMap<String, HashSet<String>> spacesClassNames = null;
	/**
	* Returns the set of class names for the given space.  The map is
	* cached and loaded from the backend on first use.
	**/
	public HashSet<String> getSpacesClassNames( String spaceName ) throws DSException {
		// The map is loaded once and reused. onSpacesChanged reloads it. An unknown space name
		// returns null.
		if (spacesClassNames == null) {
			updateSpacesClassNames();
		}
		return (HashSet<String>)spacesClassNames.get(spaceName);
	}

	private void updateSpacesClassNames() throws DSException {
		try {
			// Replaces the whole map with the backend's current result.
			spacesClassNames = bserver.getSpacesClassNames();
		}
		catch (RemoteException e) {
			throw new DSException(28, e);
		}
	}
    
    DSObject createJavaObject(DSSessionImpl session, DbResultItem dbobj) throws DSException {
        // Resolves the stored class through the real class name, then builds the object under the
        // class's original name. An unknown class throws code 1105 with the caller-visible name in
        // the message.
        DSClass dsclass = (DSClass) classMap.get(getSimpleDocClassHelper().getRealClassName(dbobj.getHandle().getClassName()));
        if (dsclass == null) throw new DSException(1105, "No such class: " + dbobj.getHandle().getClassName());
        return DSClassImpl.createJavaObject(dsclass.getOriginalClassName(), session, dbobj);
    }
    
    /**
     * Uses the link types loaded by the last updateDSClasses, without going to the backend.
     */
    public boolean containsLinkDesc(String linkType) throws DSException {
        return linkMap.containsKey(linkType);
    }
    public DSLinkDesc getLinkDesc(String linkType) throws DSException {
        return (DSLinkDesc) linkMap.get(linkType);
    }
    /**
     * Snapshot array of the current link descriptors, in HashMap order.
     */
    public DSLinkDesc[] getLinkDescs() throws DSException {
        return (DSLinkDesc[]) linkMap.values().toArray(new DSLinkDesc[linkMap.size()]);
    }
    public String getLinkTypeLabel(String linkType, Locale locale) throws DSException {
        Map labels = null;
	DbLinkLabels l;
        
        // Loads the labels for this locale on its first request. After that the cached entry is
        // reused until it is invalidated.
        if (linkLabelMap == null || !linkLabelMap.containsKey(locale)) {
            getLinkLabels(locale);
        }
        // Returns null when the backend supplied no map for this locale, or when another thread
        // cleared linkLabelMap after the load. A missing link type throws code 27 instead.
        if (linkLabelMap != null) {
	    labels = (Map) linkLabelMap.get(locale);
            if (labels != null) {
                l = (DbLinkLabels) labels.get(linkType);            
                if (l == null) throw new DSException(27, "No label for " + linkType + " in " + locale);
                return l.getLinkName();
            }
        }
	return null;
    }
    /**
     * Same lookup path as getLinkTypeLabel. The source flag picks the source-side or
     * destination-side label.
     */
    public String getLinkLabel(String linkType, boolean source, Locale locale) throws DSException {
        Map labels = null;
	DbLinkLabels l;
        
        if (linkLabelMap == null || !linkLabelMap.containsKey(locale)) {
            getLinkLabels(locale);
        }
        if (linkLabelMap != null) {
	    labels = (Map) linkLabelMap.get(locale);
            if (labels != null) {
                l = (DbLinkLabels) labels.get(linkType);
                if (l == null) throw new DSException(27, "No label for " + linkType + " in " + locale);
                if (source) {
                    return l.getLinkSourceLabel();
                } else {
                    return l.getLinkDestinationLabel();
                }
            }
	}
	return null;
    }
    /**
     * Same lookup path, returning help text for the chosen side instead of a label.
     */
    public String getLinkHelp(String linkType, boolean source, Locale locale) throws DSException {
	Map labels = null;
        DbLinkLabels l;
        
        if (linkLabelMap == null || !linkLabelMap.containsKey(locale)) {
            getLinkLabels(locale);
        }
        if (linkLabelMap != null) {
	    labels = (Map) linkLabelMap.get(locale);
            if (labels != null) {
                l = (DbLinkLabels) labels.get(linkType);
                if (l == null) throw new DSException(27, "No help text for " + linkType + " in " + locale);
                if (source) {
                    return l.getLinkSourceHelp();
                } else {
                    return l.getLinkDestinationHelp();
                }
            }
        }
	return null;
    }
    /**
     * A static lock shared by all server instances, guarding creation and updates of linkLabelMap.
     */
    private static Boolean labelMapGuard = new Boolean(true);
    private void getLinkLabels(Locale locale) throws DSException {
        synchronized (labelMapGuard) {
            try {
        		// Creates the map lazily, then stores the backend's result for this locale,
        		// replacing any earlier entry, even if that result is null.
        		if (linkLabelMap == null) linkLabelMap = new HashMap();
                linkLabelMap.put(locale, bserver.getLinkLabels(locale));
            }
            catch (RemoteException e) {
                throw new DSException(28, e);
            }
        }
    }
    /**
     * Drops all locales at once. The next lookup for each locale reloads from the backend.
     */
    public void invalidateLinkLabels() {
        synchronized (labelMapGuard) {
            linkLabelMap = null;
        }
    }
    /**
     * Drops only one locale; other locales stay cached.
     */
    public void invalidateLinkLabels(Locale locale) {
        synchronized (labelMapGuard) {
            if (linkLabelMap != null && linkLabelMap.containsKey(locale))
                linkLabelMap.remove(locale);
        }
    }

    public String getAccessOpLabel(int accessOp, Locale locale) 
        throws DSException
    {
        Map labels = null;
	    DbOpLabels l;
        
        // Op labels are loaded and cached per locale in the same way as link labels, keyed by the
        // boxed accessOp.
        if (opLabelMap == null || !opLabelMap.containsKey(locale)) {
            getOpLabels(locale);
        }
        if (opLabelMap != null) {
	        labels = (Map) opLabelMap.get(locale);
    	    if (labels != null) {
        	    l = (DbOpLabels) labels.get(new Integer(accessOp));            
                // If the table has no entry, accessOp 31 falls back to a localized message and any
                // other op throws code 27. If the whole locale table is absent, null is returned
                // instead.
                if (l == null) {
					// access op 31 has no label of its own; use the
					// localized delete-or-expunge message instead
					if ( accessOp == 31 ) {
						return getLocalizedMessage("docushare.object.deleteorexpunged",locale);
					}
					else {
						throw new DSException(27, "No label for "
							+ accessOp + " in " + locale);
					}
				}
                return l.getOpLabel();
		    }
    	}
		return null;
    }

    public String getAccessOpHelp(int accessOp, Locale locale) 
        throws DSException
    {
		Map labels = null;
        DbOpLabels l;

        if (opLabelMap == null || !opLabelMap.containsKey(locale)) {
            getOpLabels(locale);
    	}
        if (opLabelMap != null) {
	    labels = (Map) opLabelMap.get(locale);
            if (labels != null) {
                // Same per-locale table as getAccessOpLabel, returning help text with the same
                // fallback for op 31.
                l = (DbOpLabels) labels.get(new Integer(accessOp));            
                if (l == null) {
					// access op 31 has no help text of its own; use the
					// localized delete-or-expunge help message instead
					if ( accessOp == 31 ) {
						return getLocalizedMessage("docushare.object.deleteorexpunged.help",locale);
					}
					else {
						throw new DSException(27, "No help text for "
							+ accessOp + " in " + locale);
					}
				}
                return l.getOpHelp();
            }
        }
	return null;
    }

	/**
	 * Lookup order is the requested locale, then "en", then the key itself, so the result is never
	 * null. For example, a key missing from messages_fr_FR.properties is looked up in
	 * messages_en.properties, and if it is missing there too, the key itself is returned.
	 */
	public String getLocalizedMessage(String key, Locale locale) {
		String messageStr = getMessageForLocale(key,locale);
		if ( messageStr == null ) {
			// Since we couldn't find a message for this locale,
			// let's go and get the one for our default locale.
			Locale defLocale = Locale.forLanguageTag(DSServerImpl.defaultLocale);
			messageStr = getMessageForLocale(key,defLocale);
		}
		if ( messageStr == null ) {
			messageStr = key;
		}
		return messageStr;
	}

	public String getMessageForLocale(String key,Locale locale) {
		String messageStr = null;
		// The cache is checked first; found strings for this exact locale string skip the file
		// read.
		messageStr = cacheMap.get(key + "_" + locale.toString());
		if( messageStr != null ) return messageStr;

	    // Reads the file on every cache miss, because only strings are cached, not bundles. Only
	    // the exact locale's file is consulted, so en_US does not fall back to en here.
	    ResourceBundle res = getResourceBundle(locale);
	    try {
		if (res !=null) {
	          messageStr = res.getString(key);
		  cacheMap.put(key+"_" + locale.toString(), messageStr);
		 }
	    } catch (MissingResourceException e)
		{
			// Message not found for this locale. Just return null.
		}
	    return messageStr;
	}

	public ResourceBundle getResourceBundle(Locale locale) {
		ResourceBundle  resourceBundle = null;
        // A null locale throws NullPointerException here. A missing or unreadable file prints a
        // message and leaves the result null.
        String file = baseName + "_" + locale.toString()+ ".properties";
        
	    FileInputStream fstream = null; 
        try {
	      fstream = new FileInputStream(file);
              resourceBundle =
                  new PropertyResourceBundle(fstream);
         } catch(Exception e) {
             System.out.println("Message File Error = "+e.getClass().getName()+"."+e.getMessage());
         } finally {
	     // The stream is closed in all cases. A failed close is only printed, and any bundle
	     // already built is still returned.
	     if (fstream !=null)
	     try { 
		 fstream.close(); 
	     } catch (IOException e)
		{
		 System.out.println("Message File Error = "+e.getClass().getName()+"."+e.getMessage());
		}
	  }
	  return resourceBundle;
	}

    private static Boolean opLabelMapGuard = new Boolean(true);
    /**
     * Same pattern as getLinkLabels, with its own static lock, for the access-op label table.
     */
    private void getOpLabels(Locale locale) throws DSException {
        synchronized (opLabelMapGuard) {
            try {
        		if (opLabelMap == null) opLabelMap = new HashMap();
                opLabelMap.put(locale, bserver.getOpLabels(locale));
            }
            catch (RemoteException e) {
                throw new DSException(28, e);
            }
        }
    }

    /** 
     * returns the string that matches an error code and a locale
     */
    public String getErrorCodeString(int errorCode, Locale locale) throws DSException {
        // A null locale is rejected before any remote call.
        if (locale == null) {throw new IllegalArgumentException();}      
        try {
            return bserver.getErrorCodeString(errorCode, locale);
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
    }
    
    /**
     * Like the counters below, this is a pass-through and is never cached.
     */
    public int getActiveGuestCount() throws DSException {
        try {
            return bserver.getActiveGuestCount();
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }
    public int getGuestLimitExceededCount() throws DSException {
        try {
            return bserver.getGuestLimitExceededCount();
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }
    public long getConnectionRequestCount() throws DSException {
        try {
            return bserver.getConnectionRequestCount();
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }
    /**
     * The site and federation getters below all read the cached common config, so they reflect the
     * last bean loaded or saved.
     */
    public String getSiteName() throws DSException {
        return getCommonConfig().getSiteName();
    }
    public String getSiteDescription() throws DSException {
        return getCommonConfig().getSiteDescription();
    }
    public String getSiteAccess() throws DSException {
        return getCommonConfig().getSiteAccess();
    }
    public String getAccountAuthority() throws DSException {
        return getCommonConfig().getAccountAuthority();
    }
    public String getFederationName() throws DSException {
        return getCommonConfig().getFederationName();
    }
    public String getFederationDescription() throws DSException {
        return getCommonConfig().getFederationDescription();
    }
    public String getFederatedRegistryAccess() throws DSException {
        return getCommonConfig().getFederatedRegistryAccess();
    }
    
    /**
     * Passes msg to the backend. A RemoteException, e.g. when the backend is unreachable, becomes
     * DSException code 28.
     */
    public void ping(String msg) throws DSException {
        try {
            bserver.ping(msg);
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }
    /**
     * The federation methods below are pass-throughs; only RemoteException is converted, and other
     * declared exceptions come straight from the backend.
     */
    public DSServerID getModeratorID() throws DSException {
        try {
            return bserver.getModeratorID();
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }
    public boolean isModerator() throws DSException {
        try {
            return bserver.isModerator();
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }
    public void joinFederation(DSServerID moderatorID, String passcode)
            throws DSException {
        try {
            bserver.joinFederation(moderatorID, passcode);
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }
    public void addForeignMemberSite(DSSiteInfo siteInfo) 
            throws DSException, DSAdminPrivilegeException {
        try {
            bserver.addForeignMemberSite(siteInfo);
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }
    public void removeForeignMemberSite(String serverIDString)
            throws DSException, DSAdminPrivilegeException {
        try {
            bserver.removeForeignMemberSite(serverIDString);
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }

    }

    public DSSiteInfo[] getMemberSites() throws DSException {
        try {
            return bserver.getMemberSites();
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }

    public void deleteFederation() throws DSException {
        try {
            bserver.deleteFederation();
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }

    /*
    ** Application event methods
    */
    public String[] getEventApplicationNames() throws DSException {
        // The application event methods below pass straight to the backend without caching.
        try {
            return bserver.getEventApplicationNames();
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }

    public String[] getEventTypes(String applicationName)
        throws DSException
    {
        try {
            return bserver.getEventTypes(applicationName);
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }

    public String getEventApplicationLabel(String applicationName,
                                           Locale locale)
        throws DSException
    {
        try {
            return bserver.getEventApplicationLabel(applicationName, locale);
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }

    public DSApplicationEventDataDescription getApplicationEventDataDescription
        (String eventType)
        throws DSException
    {
        try {
            return bserver.getApplicationEventDataDescription(eventType);
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }

    public void
        registerApplicationEvent(DSApplicationEventDataDescription desc)
            throws DSException
    {
        try {
            bserver.registerApplicationEvent(desc);
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }

    public void unregisterApplicationEvent(String applicationName,
                                           String eventType)
        throws DSException
    {
        try {
            bserver.unregisterApplicationEvent(applicationName, eventType);
        } catch (RemoteException re) {
            throw new DSException(28, re);
        }
    }

	private boolean knowAboutHasSpaces = false;
	private boolean haveSpaces = false;
	/**
	 * The backend's answer is cached after the first success. onSpacesChanged clears
	 * knowAboutHasSpaces so the next call asks again.
	 */
	public boolean hasSpaces() throws DSException {
		try {
			if (knowAboutHasSpaces)
				return haveSpaces;
			haveSpaces = bserver.careAboutSpaces();
			knowAboutHasSpaces = true;
			return haveSpaces;
		}
		catch(RemoteException r) {
		    throw new DSException(28, r);
		}
	}

	/**
	 * Like the other time getters below, this is fetched live on each call.
	 */
	public Date getLastSchemaChangeTime() throws DSException {
	    try {
		return bserver.getLastSchemaChangeTime();
	    }
	    catch( RemoteException r ) {
		throw new DSException( 28, r );
	    }
	}

	public Date getMachineTime() throws DSException {
	    try {
		return bserver.getMachineTime();
	    }
	    catch( RemoteException r ) {
		throw new DSException( 28, r );
	    }
	}

	public Date getLastLabelChangeTime() throws DSException {
	    try {
		return bserver.getLastLabelChangeTime();
	    }
	    catch( RemoteException r ) {
		throw new DSException( 28, r );
	    }
	}

	public void close() throws DSException {
		// If deregistration throws, myListener stays set and the method exits before the receiver
		// shutdown and registry removal, so a later close() repeats the whole sequence.
		if (myListener != null) {
			try {
				bserver.removeEventListener(myListener);
				myListener.unexportObject();
				myListener = null;
			} catch (RemoteException r) {
				throw new DSException(28, r );
			}
		}
		if (myReceiver != null) {
			myReceiver.shutdown();
			myReceiver = null;
		}
		// After removal, getDSServer builds a fresh instance for this backend, which runs all of
		// the constructor's setup again.
		serverMap.remove(bserver);
	}

	protected void finalize() throws Throwable {
	        try {
			// Runs the same cleanup as close() when the object is finalized. super.finalize runs
			// even if close throws.
			close();
		}
		finally {
		    super.finalize();
		}
	}

	/**
	 * Identity follows the backend, matching how serverMap keys the instances.
	 */
	public int hashCode() {
		return bserver.hashCode();
	}

	/**
	 * Two instances are equal exactly when their backends are equal.
	 */
	public boolean equals(Object obj) {
	    if (obj instanceof DSServerImpl) {
		return bserver.equals(((DSServerImpl)obj).bserver);
	    }
	    else return false;
	}

	/**
	 * Fetched live on each call and never cached.
	 */
	public governorDiagnosticReport getGovernorDiagnosticReport() throws DSException {
		try {
			return bserver.getGovernorDiagnosticReport();
		} catch( RemoteException r ) {
			throw new DSException( 28, r );
		}
	}

	/**
	 * Fetched live on each call; RemoteException becomes DSException code 28.
	 */
	public DSIngesterStats getIngesterStats() throws DSException {
		try {
			return bserver.getIngesterStats();
		} catch( RemoteException r ) {
			throw new DSException( 28, r );
		}
	}

}
