package com.cymelia.docushare.amber.pages.admin.server;

public class FederationMembershipPage {
}
