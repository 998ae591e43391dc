package com.cymelia.docushare.directory.impl;

import java.io.Serializable;

/**
 * The log settings of the directory service ("directory") as the admin pages read and save them
 * whole; those all its providers share are in its DirectoryPropertyBeanCommon. The provider and
 * domain settings are DirectoryConfigCommon and DirectoryConfigLDAP.
 */
public class DirectoryPropertyBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private DirectoryPropertyBeanCommon common = new DirectoryPropertyBeanCommon();

    public DirectoryPropertyBeanCommon getPropertyBeanCommon() { return common; }

    public void setPropertyBeanCommon(DirectoryPropertyBeanCommon common) { this.common = common; }
}
