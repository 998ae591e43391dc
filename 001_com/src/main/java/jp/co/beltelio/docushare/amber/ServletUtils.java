package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.amber.util.SpaceFilter;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Authentication of the servlet's requests, the XML clients' login, the access and error
 * logs, and the texts of the object server's error codes.
 */
public class ServletUtils {

    private static final ServletUtils sInstance = new ServletUtils();

    private DSLogger mAccessLog = DSLogger.getInstance("jp.co.beltelio.docushare.amber.access");
    private DSLogger mErrorLog = DSLogger.getInstance("jp.co.beltelio.docushare.amber.error");

    public static ServletUtils getInstance() {
        return sInstance;
    }

    /**
     * Return the session for the request: that of the user logged in under the id of the
     * request's cookie, else a guest session (under a new id if the request has none). On a
     * private site, a guest is sent to the Login page instead (null), an XML client refused.
     * A credential that the server refuses is forgotten.
     */
    private static final List<String> SIGN_IN_COMMANDS = Arrays.asList(
        "Login", "ApplyLogin", "Logout", "ChangeExpiredPassword", "ApplyPassword");

    public HTTPServletDSSessionAuthData authenticate(HttpServletRequest request, HttpServletResponse response,
            String commandName, boolean isXml) throws IOException {
        DSSessionManager mgr = DSSessionManager.getInstance();
        String sessionId = mgr.getSessionIdFromCookie(request);
        DSCredential credential = sessionId == null ? null : mgr.getCredential(sessionId);
        DSSession dssession = null;
        if (credential != null) {
            try {
                dssession = mgr.getDSServer().createSession(credential);
            } catch (DSAuthenticationException e) {
                // the server no longer knows the credential (e.g. it restarted): a guest again
                mgr.removeCredential(sessionId);
            }
        }
        if (dssession == null) {
            if (!SIGN_IN_COMMANDS.contains(commandName) && "private".equals(mgr.getDSServer().getSiteAccess())) {
                // a private site: guests sign in first, and come back here afterwards
                if (isXml) {
                    throw new DSAuthorizationException(30, "Sign in first");
                }
                String path = request.getPathInfo();
                request.getSession().setAttribute(WebRequest.BOOKMARK,
                    request.getQueryString() == null ? path : path + "?" + request.getQueryString());
                response.sendRedirect(request.getContextPath() + request.getServletPath() + "/Login");
                return null;
            }
            if (sessionId == null) {
                sessionId = mgr.startSession(request, response, null, false);
            }
            dssession = mgr.getDSServer().createSession();
        }
        String space = (String) request.getAttribute(SpaceFilter.SPACE_ATTRIBUTE);
        if (space != null) {
            dssession.setSpace(space);
        }
        return new HTTPServletDSSessionAuthData(sessionId, dssession);
    }

    /**
     * Log an XML client in with its "username", "password" and "domain" (default "Local"),
     * given as parameters or as child elements of a posted XML document; the session id
     * goes back in the cookie.
     */
    public void loginWithXml(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String username = request.getParameter("username");
        String password = request.getParameter("password");
        String domain = request.getParameter("domain");
        if (username == null && request.getContentLength() > 0) {
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = builder.build(request.getInputStream()).getRootElement();
            for (Iterator i = root.getDescendants(); i.hasNext();) {
                Object node = i.next();
                if (node instanceof Element) {
                    Element e = (Element) node;
                    if (e.getName().equals("username")) {
                        username = e.getTextTrim();
                    } else if (e.getName().equals("password")) {
                        password = e.getText();
                    } else if (e.getName().equals("domain")) {
                        domain = e.getTextTrim();
                    }
                }
            }
        }
        if (domain == null || domain.length() == 0) {
            domain = "Local";
        }
        HTTPServletDSSessionAuthData data = DSSessionManager.getInstance().createSessionFromRequest(
                request, response, domain, username, password, false, false);
        data.getSession().close();
    }

    public boolean isAdminSession(DSSession dssession) {
        return DSSessionManager.getInstance().isAdminSession(dssession);
    }

    /**
     * Return the text of an error code of the object server ("error_code.&lt;code&gt;").
     */
    public String getErrorCodeString(int code, Locale locale) {
        return MessageDB.get("error_code." + code, locale);
    }

    private String describe(DSSession dssession, HttpServletRequest request, String commandName, String[] commandArgs) {
        Object user = null;
        try {
            user = dssession == null ? null : dssession.getLoginPrincipalHandle();
        } catch (Exception e) {
            // the session is gone; log without the user
        }
        return request.getRemoteAddr() + " " + user + " " + request.getMethod() + " " + commandName + " "
                + (commandArgs == null ? "[]" : Arrays.asList(commandArgs).toString());
    }

    public void writeAccessLog(DSSession dssession, HttpServletRequest request, String commandName, String[] commandArgs) {
        mAccessLog.info(describe(dssession, request, commandName, commandArgs));
    }

    public void writeErrorLog(Throwable error, DSSession dssession, HttpServletRequest request,
            String commandName, String[] commandArgs) {
        mErrorLog.error(describe(dssession, request, commandName, commandArgs) + ": "
                + error.getClass().getName() + ": " + error.getMessage());
    }
}
