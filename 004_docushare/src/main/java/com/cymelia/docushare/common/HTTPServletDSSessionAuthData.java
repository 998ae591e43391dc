package com.cymelia.docushare.common;

import com.cymelia.docushare.DSSession;

/**
 * The result of authenticating an HTTP request: the session to serve it with and the id
 * under which the web app keeps the user's login.
 */
public class HTTPServletDSSessionAuthData {

    private final String sessionId;
    private final DSSession session;

    public HTTPServletDSSessionAuthData(String sessionId, DSSession session) {
        this.sessionId = sessionId;
        this.session = session;
    }

    public DSSession getSession() {
        return session;
    }

    public String getSessionId() {
        return sessionId;
    }
}
