package com.cymelia.docushare.mailagent.admin;

import com.cymelia.docushare.mailagent.MailagentBean;

import java.io.Serializable;

/**
 * The mail agent's account settings for its admin page: the bound user's handle and that user's
 * collection for the mail.
 */
public class MailagentAccountAdminBean implements Serializable
{
    static final long serialVersionUID = 1L;

    private final MailagentBean bean;

    public MailagentAccountAdminBean(MailagentBean bean) { this.bean = bean; }

    public String getEmailAgentDSUserHandle() { return bean.getdsUserHandle(); }

    public String getDefaultCollection() { return bean.getdsDefaultCollectionString(); }
}
