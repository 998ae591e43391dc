/*
 * Returns null for a value whose trimmed text is non-empty, else the BlankFieldError admin text in
 * the constructor's locale.
 */
package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.amber.pages.common.SessionPage;

import java.util.Locale;

/**
 * Fails a missing or blank value.
 */
public class BlankFieldValidator implements FieldValidator {
  private final Locale mLocale;

  public BlankFieldValidator(Locale locale) {
    mLocale = locale;
  }

  public String validate(Object value) {
    // Whitespace-only text fails, as null does.
    if (value != null && String.valueOf(value).trim().length() > 0) return null;
    return SessionPage.getMessage("BlankFieldError", null, mLocale);
  }
}
