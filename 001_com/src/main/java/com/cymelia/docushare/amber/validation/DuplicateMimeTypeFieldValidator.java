package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.amber.pages.common.SessionPage;
import com.cymelia.docushare.impl.server.MimeType;
import com.cymelia.docushare.impl.server.MimeTypesBean;

/**
 * Fails a MIME type name that another type of the settings already has.
 */
public class DuplicateMimeTypeFieldValidator implements FieldValidator {
  private final MimeTypesBean mBean;
  private final MimeType mEdited;

  /**
   * @param edited the type being edited, whose own name passes
   */
  public DuplicateMimeTypeFieldValidator(MimeTypesBean bean, MimeType edited) {
    mBean = bean;
    mEdited = edited;
  }

  public String validate(Object value) {
    String type = String.valueOf(value);
    if (type.equals(mEdited.getType()) || mBean.getMimeType(type) == null) return null;
    return SessionPage.getMessage("DuplicateMimeTypeFieldError", new Object[] {type}, null);
  }
}
