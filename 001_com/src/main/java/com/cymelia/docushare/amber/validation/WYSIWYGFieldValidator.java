package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.amber.pages.common.SessionPage;

/**
 * Fails turning the WYSIWYG editor on while JavaScript, which it needs, is off.
 */
public class WYSIWYGFieldValidator implements FieldValidator {
  private final boolean mBroken;

  /**
   * The new and the stored (current) settings; the int is not needed for the check.
   */
  public WYSIWYGFieldValidator(boolean wysiwyg, boolean javascript, int order,
      boolean currentWysiwyg, boolean currentJavascript) {
    mBroken = wysiwyg && !currentWysiwyg && !javascript;
  }

  public String validate(Object value) {
    return mBroken ? SessionPage.getMessage("WYSIWYGFieldError", null, null) : null;
  }
}
