package com.cymelia.docushare.amber.error;

/**
 * Thrown by a page to send the browser to another page; the message, if any, is kept in the HTTP
 * session as "error" for the page that is shown next.
 */
public class RedirectionException extends RuntimeException {
  private final String mTarget;

  public RedirectionException(String target, String message) {
    super(message);
    mTarget = target;
  }

  /** The URL the browser is sent to. */
  public String getTarget() {
    return mTarget;
  }
}
