package com.cymelia.docushare.amber.pages.common;

/**
 * A page that is shown only when the server is licensed for the module it returns.
 */
public interface LicenseCheckPage {
  public long getDSLicenseCode();
}
