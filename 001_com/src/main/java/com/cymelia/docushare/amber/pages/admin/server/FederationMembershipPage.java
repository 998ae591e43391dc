package com.cymelia.docushare.amber.pages.admin.server;

/**
 * The federation membership pages' shared names.
 */
public class FederationMembershipPage {
  /** HTTP session key of the last federation page shown, where "cancel" returns to. */
  public static final String lastPageKey = FederationMembershipPage.class.getName() + ".lastPage";
}
