package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.MonitorException;

import java.rmi.RemoteException;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * Keeps the logins of the web app's users: a browser holds a session id in the cookie
 * "AmberUser", and the credential of the user logged in under that id is kept here. Also
 * holds the web app's admin session on the object server (host and port from amber.properties).
 */
public class DSSessionManager {

    public static final String COOKIE_NAME = "AmberUser";

    private static DSSessionManager sInstance;

    private AmberCredentialMgr mCredentials = new AmberCredentialMgrImpl();
    private DSSession mAdminSession;

    public static synchronized DSSessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new DSSessionManager();
        }
        return sInstance;
    }

    private DSConfig getConfig() {
        return ConfigManager.getInstance().getDSConfig();
    }

    public DSServer getDSServer() throws DSException {
        return DSFactory.createServer(getConfig().getServerHost(), getConfig().getServerPort());
    }

    /**
     * Return the object server's own service (state, mode, credential).
     */
    public DSService getServerService() throws DSException {
        DSService service = null;
        try {
            service = (DSService) DSConnect.connect("//" + getConfig().getServerHost() + ":"
                    + getConfig().getServerPort() + "/DocuShare.DSServer1");
        } catch (RemoteException e) {
            throw new DSException(28, e);
        }
        if (service == null) {
            throw new DSException(28, "The object server is not running");
        }
        return service;
    }

    /**
     * Return the web app's long-lived session with the server's own credential.
     */
    public synchronized DSSession getAdminSession() throws DSException {
        if (mAdminSession == null) {
            try {
                mAdminSession = getDSServer().createSession(getServerService().getCredential("DSServer"));
            } catch (MonitorException e) {
                throw new DSException(28, e);
            } catch (RemoteException e) {
                throw new DSException(28, e);
            }
        }
        return mAdminSession;
    }

    /**
     * Forget the admin session, after the server went away.
     */
    public synchronized void resetAdminSession() {
        mAdminSession = null;
    }

    public synchronized boolean isAdminSession(DSSession dssession) {
        return dssession != null && dssession == mAdminSession;
    }

    public String getSessionIdFromCookie(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].getName().equals(COOKIE_NAME)) {
                    return cookies[i].getValue();
                }
            }
        }
        return null;
    }

    public DSCredential getCredential(String sessionId) {
        return mCredentials.getCredential(sessionId);
    }

    public void removeCredential(String sessionId) {
        mCredentials.removeCredential(sessionId);
    }

    /**
     * Expire the named cookie if the request has it.
     *
     * @return whether the request had the cookie
     */
    public boolean deleteCookie(HttpServletRequest request, HttpServletResponse response, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].getName().equals(name)) {
                    response.addCookie(makeCookie(request, name, "0", 0));
                    return true;
                }
            }
        }
        return false;
    }

    private Cookie makeCookie(HttpServletRequest request, String name, String value, int maxAge) {
        Cookie cookie = new Cookie(name, value);
        String path = request.getContextPath();
        cookie.setPath(path.trim().length() == 0 ? getConfig().getUrlAmberBase() : path);
        cookie.setMaxAge(maxAge);
        cookie.setHttpOnly(true);
        cookie.setSecure("https".equalsIgnoreCase(request.getScheme()) && !getConfig().getHttpsAllowInsecureCookies());
        return cookie;
    }

    /**
     * Start a web session: a new id in the cookie, the credential (if any) kept for it.
     *
     * @param persistent whether the cookie outlives the browser (30 days)
     * @return the new session id
     */
    public String startSession(HttpServletRequest request, HttpServletResponse response,
            DSCredential credential, boolean persistent) {
        String sessionId = UUID.randomUUID().toString();
        if (credential != null) {
            mCredentials.setCredential(sessionId, credential);
        }
        response.addCookie(makeCookie(request, COOKIE_NAME, sessionId, persistent ? 30 * 24 * 3600 : -1));
        return sessionId;
    }

    /**
     * Log in (or, for a guest, open a guest session) and start a web session for it.
     */
    public HTTPServletDSSessionAuthData createSessionFromRequest(HttpServletRequest request,
            HttpServletResponse response, String domain, String username, String password,
            boolean isPersistent, boolean guest) throws DSException {
        DSSession dssession = guest ? getDSServer().createSession()
                : getDSServer().createSession(domain, username, password);
        String sessionId = startSession(request, response, guest ? null : dssession.getCredential(), isPersistent);
        return new HTTPServletDSSessionAuthData(sessionId, dssession);
    }

    /**
     * Log in instead of the user of the given session, keeping its locale and space.
     */
    public HTTPServletDSSessionAuthData changeSessionLogin(HttpServletRequest request,
            HttpServletResponse response, String domain, String username, String password,
            boolean isPersistent, DSSession oldSession) throws DSException {
        HTTPServletDSSessionAuthData data = createSessionFromRequest(request, response, domain,
                username, password, isPersistent, false);
        data.getSession().setLocale(oldSession.getLocale());
        data.getSession().setSpace(oldSession.getSpace());
        return data;
    }

    /**
     * Open a session for the principal on the archive server that amber.properties names
     * ("archive.server", host:port).
     *
     * @return the session, or null if no archive server is set
     */
    public DSSession createArchiveSession(DSHandle principal) throws DSException {
        String archive = getConfig().getArchiveServer();
        if (archive == null) {
            return null;
        }
        DSCredential credential = getAdminSession().getAdminSession().getCredential(principal);
        return DSFactory.createServer(new DSServerID(archive)).createSession(credential);
    }
}
