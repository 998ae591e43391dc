/*
 * Holds a field name and its error text in final fields; ValidationEngine.verifyMultiple builds
 * one for each failing field.
 */
package com.cymelia.docushare.amber.validation;

/**
 * The error text for one form field.
 */
public class ErrorMessage {
  private final String mField;
  private final String mMessage;

  public ErrorMessage(String field, String message) {
    mField = field;
    mMessage = message;
  }

  public String getField() {
    return mField;
  }

  public String getMessage() {
    return mMessage;
  }
}
