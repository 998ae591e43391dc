package com.cymelia.docushare.mailagent;

public class MailagentBean {
}
