package com.cymelia.docushare.authentication.impl;

import java.io.Serializable;

/**
 * The settings of the authentication service ("auth"); those all its domains share are in
 * its AuthenticationPropertyBeanCommon.
 */
public class AuthenticationPropertyBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private AuthenticationPropertyBeanCommon common = new AuthenticationPropertyBeanCommon();

    public AuthenticationPropertyBeanCommon getPropertyBeanCommon() { return common; }

    public void setPropertyBeanCommon(AuthenticationPropertyBeanCommon common) { this.common = common; }
}
