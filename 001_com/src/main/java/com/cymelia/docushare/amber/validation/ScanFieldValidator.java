package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.amber.pages.common.SessionPage;

/**
 * Fails when starting or stopping a scan service failed.
 */
public class ScanFieldValidator implements FieldValidator {
  private final Boolean mError;
  private final String mCommand;

  /**
   * @param error whether the command failed
   * @param command "start" or "stop"
   */
  public ScanFieldValidator(Boolean error, String command) {
    mError = error;
    mCommand = command;
  }

  public String validate(Object value) {
    return mError.booleanValue() ? SessionPage.getMessage("ScanFieldError", new Object[] {mCommand}, null) : null;
  }
}
