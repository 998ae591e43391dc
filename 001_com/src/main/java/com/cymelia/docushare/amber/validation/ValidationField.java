/*
 * Holds a name and value in final fields; ValidationEngine passes the value to each FieldValidator
 * and reports errors under the name.
 */
package com.cymelia.docushare.amber.validation;

/**
 * A form field's name and submitted value.
 */
public class ValidationField {
  private final String mName;
  private final Object mValue;

  public ValidationField(String name, Object value) {
    mName = name;
    mValue = value;
  }

  public String getName() {
    return mName;
  }

  public Object getValue() {
    return mValue;
  }
}
