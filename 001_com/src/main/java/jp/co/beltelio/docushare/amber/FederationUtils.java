package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.connect.DSConnect;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Click-through between federated sites: a site asks this site's enabler for a one-time
 * "clickto" token for one of this site's users; the browser then comes here with it, is
 * logged in as that user and sent on to the URL without the token.
 */
public class FederationUtils {

    /** Thrown when the request has already been redirected. */
    public static class ClickThroughRedirectException extends Exception {
    }

    private static final String CLICKTO = "clickto";

    private final Map mTokens = Collections.synchronizedMap(new HashMap());
    private final Map mEnablers = new HashMap();

    public FederationUtils() {
        AmberDSService.export("DSWebServlet.ops.enabler", new Enabler());
    }

    private class Enabler implements FederationEnabler {
        public String setupClickthrough(DSHandle user, String url) {
            String token = UUID.randomUUID().toString();
            mTokens.put(token, user);
            return url + (url.indexOf('?') == -1 ? "?" : "&") + CLICKTO + "=" + token;
        }
    }

    /**
     * Return the click-through service of the site with the given id (host or host:port).
     */
    public FederationEnabler getFederationEnabler(String serverIDString) throws DSException {
        synchronized (mEnablers) {
            FederationEnabler enabler = (FederationEnabler) mEnablers.get(serverIDString);
            if (enabler == null) {
                String hostPort = serverIDString.indexOf(':') == -1 ? serverIDString + ":1099" : serverIDString;
                try {
                    enabler = (FederationEnabler) DSConnect.connect("//" + hostPort + "/DSWebServlet.ops.enabler");
                } catch (Exception e) {
                    throw new DSException(28, "No click-through service at " + hostPort, e);
                }
                if (enabler == null) {
                    throw new DSException(28, "No click-through service at " + hostPort);
                }
                mEnablers.put(serverIDString, enabler);
            }
            return enabler;
        }
    }

    /**
     * If a browser request brings a valid click-through token, log its user in and redirect
     * to the same URL without the token.
     *
     * @return whether the request was redirected
     */
    public boolean redirectIfClickto(HttpServletRequest request, HttpServletResponse response,
            String commandName, String[] commandArgs, boolean isXml) throws DSException, IOException {
        String token = isXml ? null : request.getParameter(CLICKTO);
        DSHandle user = token == null ? null : (DSHandle) mTokens.remove(token);
        if (user == null) {
            return false;
        }
        DSSessionManager mgr = DSSessionManager.getInstance();
        DSCredential credential = mgr.getAdminSession().getAdminSession().getCredential(user);
        mgr.startSession(request, response, credential, false);
        StringBuilder query = new StringBuilder();
        for (String pair : request.getQueryString().split("&")) {
            if (!pair.startsWith(CLICKTO + "=")) {
                query.append(query.length() == 0 ? "?" : "&").append(pair);
            }
        }
        response.sendRedirect(request.getRequestURI() + query);
        return true;
    }
}
