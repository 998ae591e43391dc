package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.mailagent.admin.MailagentAccountAdminBean;

import java.io.Serializable;

/**
 * The settings of the mail agent ("mailagent"): the user whose account it files mail as (handle
 * and name, "" when unbound), that user's collection for the mail, and its log level.
 */
public class MailagentBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private String dsUserHandle = "";
    private String dsUser = "";
    private String dsDefaultCollectionString = "";
    private String logLevel = "INFO";

    public String getdsUserHandle() { return dsUserHandle; }

    public void setdsUserHandle(String handle) { dsUserHandle = handle; }

    public void setdsUser(String username) { dsUser = username; }

    public String getdsDefaultCollectionString() { return dsDefaultCollectionString; }

    public void setdsDefaultCollectionString(String handle) { dsDefaultCollectionString = handle; }

    public String getLogLevel() { return logLevel; }

    public void setLogLevel(String logLevel) { this.logLevel = logLevel; }

    /**
     * The account settings as the admin page shows them; they follow later changes of this bean.
     */
    public MailagentAccountAdminBean getAccountAdminBean() { return new MailagentAccountAdminBean(this); }
}
