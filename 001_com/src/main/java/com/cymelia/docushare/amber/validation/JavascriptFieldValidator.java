package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.amber.pages.common.SessionPage;

/**
 * Fails turning JavaScript off while routing or the WYSIWYG editor, which need it, stays on.
 */
public class JavascriptFieldValidator implements FieldValidator {
  private final boolean mBroken;

  /**
   * The new and the stored (current) settings; the int is not needed for the check.
   */
  public JavascriptFieldValidator(boolean routing, boolean javascript, boolean wysiwyg,
      boolean currentWysiwyg, int order, boolean currentRouting, boolean currentJavascript) {
    mBroken = !javascript && currentJavascript && (routing || wysiwyg);
  }

  public String validate(Object value) {
    return mBroken ? SessionPage.getMessage("JavascriptFieldError", null, null) : null;
  }
}
