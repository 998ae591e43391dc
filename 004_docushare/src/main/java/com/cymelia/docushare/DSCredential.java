package com.cymelia.docushare;

import java.io.Serializable;

/**
 * A signed-in principal's pass, issued by the server and handed back to it to open a session
 * without a password. The server alone can check the token.
 */
public class DSCredential implements Serializable
{
    static final long serialVersionUID = 1L;

    private final DSHandle principal;
    private final String token;

    public DSCredential(DSHandle principal, String token)
    {
        this.principal = principal;
        this.token = token;
    }

    public DSHandle getPrincipal()
    {
        return principal;
    }

    public String getToken()
    {
        return token;
    }
}
