package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.amber.pages.common.SessionPage;

/**
 * Fails turning routing on while JavaScript, which it needs, is off.
 */
public class RoutingFieldValidator implements FieldValidator {
  private final boolean mBroken;

  /**
   * The new and the stored (current) settings; the int is not needed for the check.
   */
  public RoutingFieldValidator(boolean routing, boolean javascript, int order,
      boolean currentRouting, boolean currentJavascript) {
    mBroken = routing && !currentRouting && !javascript;
  }

  public String validate(Object value) {
    return mBroken ? SessionPage.getMessage("RoutingFieldError", null, null) : null;
  }
}
