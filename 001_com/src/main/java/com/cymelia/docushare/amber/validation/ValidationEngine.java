package com.cymelia.docushare.amber.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the checks of form fields.
 */
public class ValidationEngine {
  /**
   * Checks each field with the FieldValidator[] at the same position of validators, in order,
   * up to the first that fails; gives the fields' errors, or null when all pass.
   */
  public static ErrorMessage[] verifyMultiple(List fields, List validators) {
    ArrayList errors = new ArrayList();
    for (int i = 0; i < fields.size(); i++) {
      ValidationField field = (ValidationField) fields.get(i);
      FieldValidator[] checks = (FieldValidator[]) validators.get(i);
      for (int v = 0; v < checks.length; v++) {
        String error = checks[v].validate(field.getValue());
        if (error != null) {
          errors.add(new ErrorMessage(field.getName(), error));
          break;
        }
      }
    }
    return errors.isEmpty() ? null : (ErrorMessage[]) errors.toArray(new ErrorMessage[errors.size()]);
  }
}
