package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.mailagent.admin.MailagentAccountAdminBean;
import com.cymelia.docushare.util.PropertyBean;

/**
 * The settings of the mail agent ("mailagent"): the user whose account it files mail as (handle
 * and name, "" when unbound), that user's collection for the mail, and its log level; held as
 * strings, kept by the object server in mailagent.properties.
 */
public class MailagentBean extends PropertyBean
{
    static final long serialVersionUID = 1L;

    public MailagentBean()
    {
        super("Mail agent settings");
    }

    public String getdsUserHandle() { return valueMap.getProperty("dsUserHandle", ""); }

    public void setdsUserHandle(String handle) { valueMap.setProperty("dsUserHandle", handle); }

    public void setdsUser(String username) { valueMap.setProperty("dsUser", username); }

    public String getdsDefaultCollectionString() { return valueMap.getProperty("dsDefaultCollection", ""); }

    public void setdsDefaultCollectionString(String handle) { valueMap.setProperty("dsDefaultCollection", handle); }

    public String getLogLevel() { return valueMap.getProperty("logLevel", "INFO"); }

    public void setLogLevel(String logLevel) { valueMap.setProperty("logLevel", logLevel); }

    /**
     * The account settings as the admin page shows them; they follow later changes of this bean.
     */
    public MailagentAccountAdminBean getAccountAdminBean() { return new MailagentAccountAdminBean(this); }
}
