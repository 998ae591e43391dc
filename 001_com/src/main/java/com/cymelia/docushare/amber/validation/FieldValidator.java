package com.cymelia.docushare.amber.validation;

/**
 * One check of a form field's value.
 */
public interface FieldValidator {
  /**
   * The error text for the value, or null when the value passes.
   */
  public String validate(Object value);
}
