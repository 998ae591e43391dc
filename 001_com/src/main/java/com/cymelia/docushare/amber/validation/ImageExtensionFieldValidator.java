package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.amber.pages.common.SessionPage;

/**
 * Fails a file name that is not an image's (.gif, .jpg, .jpeg, .png, .bmp).
 */
public class ImageExtensionFieldValidator implements FieldValidator {
  private static final String[] EXTENSIONS = {".gif", ".jpg", ".jpeg", ".png", ".bmp"};

  public String validate(Object value) {
    String name = String.valueOf(value).toLowerCase();
    for (int i = 0; i < EXTENSIONS.length; i++) {
      if (name.endsWith(EXTENSIONS[i])) return null;
    }
    return SessionPage.getMessage("ImageExtensionFieldError", new Object[] {value}, null);
  }
}
