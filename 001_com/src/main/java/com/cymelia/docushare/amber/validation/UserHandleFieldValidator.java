package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.pages.common.SessionPage;

/**
 * Fails a value that is not the handle of a user the session can read.
 */
public class UserHandleFieldValidator implements FieldValidator {
  private final DSSession mSession;

  public UserHandleFieldValidator(DSSession session) {
    mSession = session;
  }

  public String validate(Object value) {
    if (value instanceof DSHandle) {
      try {
        mSession.getObject((DSHandle) value);
        return null;
      } catch (DSException e) {
        // no such user: the error below
      }
    }
    return SessionPage.getMessage("UserHandleFieldError", new Object[] {String.valueOf(value)}, mSession.getLocale());
  }
}
