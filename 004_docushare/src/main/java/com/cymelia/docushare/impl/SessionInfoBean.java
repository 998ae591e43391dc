package com.cymelia.docushare.impl;

import com.cymelia.docushare.DSHandle;

import java.io.Serializable;
import java.util.Locale;

/**
 * What the server hands a client for a new session: the remote session, the principal it runs
 * as, whether that principal holds an admin role, and the session's locale.
 */
public class SessionInfoBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private final BackendSession bsession;
    private final DSHandle principal;
    private final boolean anyAdmin;
    private Locale locale;

    public SessionInfoBean(BackendSession bsession, DSHandle principal, boolean anyAdmin, Locale locale)
    {
        this.bsession = bsession;
        this.principal = principal;
        this.anyAdmin = anyAdmin;
        this.locale = locale;
    }

    public BackendSession getBSession()
    {
        return bsession;
    }

    public DSHandle getPrincipal()
    {
        return principal;
    }

    public boolean isAnyAdmin()
    {
        return anyAdmin;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }
}
