package com.cymelia.docushare.amber.validation;

import com.cymelia.docushare.amber.pages.common.SessionPage;

/**
 * Fails a Content-Security-Policy header value that is not a list of directives, "name value ..."
 * separated by ";", of visible ASCII characters, spaces and tabs (none, for no header, passes).
 */
public class HeaderContentSecurityPolicyValidator implements FieldValidator {
  private static final String DIRECTIVE = "[A-Za-z0-9-]+([ \\t]+[\\x21-\\x2B\\x2D-\\x3A\\x3C-\\x7E]+)*";
  private static final String POLICY = "[ \\t]*(" + DIRECTIVE + ")?([ \\t]*;[ \\t]*(" + DIRECTIVE + ")?)*[ \\t]*";
  private final String mPolicy;

  public HeaderContentSecurityPolicyValidator(String policy) {
    mPolicy = policy;
  }

  public String validate(Object value) {
    if (mPolicy.matches(POLICY)) return null;
    return SessionPage.getMessage("HeaderContentSecurityPolicyError", new Object[] {mPolicy}, null);
  }
}
