package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.amber.pages.common.SessionPage;

/**
 * Fails a value that is not a whole number from min to max.
 */
public class IntegerRangeFieldValidator implements FieldValidator {
  private final int mMin;
  private final int mMax;

  public IntegerRangeFieldValidator(int min, int max) {
    mMin = min;
    mMax = max;
  }

  public String validate(Object value) {
    try {
      int number = Integer.parseInt(String.valueOf(value).trim());
      if (number >= mMin && number <= mMax) return null;
    } catch (NumberFormatException e) {
      // not a number: the error below
    }
    return SessionPage.getMessage("IntegerRangeFieldError",
        new Object[] {value, String.valueOf(mMin), String.valueOf(mMax)}, null);
  }
}
