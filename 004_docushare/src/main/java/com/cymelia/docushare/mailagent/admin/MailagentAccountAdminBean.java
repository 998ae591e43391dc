package com.cymelia.docushare.mailagent.admin;

public class MailagentAccountAdminBean {
}
