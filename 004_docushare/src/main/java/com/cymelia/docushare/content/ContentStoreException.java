package com.cymelia.docushare.content;

import com.cymelia.docushare.DSException;

/**
 * General ContentStore Exception. <BR>
 * sub-classes extends this exception has specific error handling to ContentStore.
 */
public class ContentStoreException extends DSException {

  /**
   * create ContentStore exception with a string message.
   * @param reason the reason for the exception.
   */
  public ContentStoreException(String reason) {
    // Constructors that take no error code pass 0 as the DS error code to DSException.
    super(0, reason);
  }

  /**
   * Create ContentStore exception with string message and DS error code.
   * @param errCode the DS error code.
   * @param reason the reason for the exception.
   */
  public ContentStoreException(int errCode, String reason) {
    super(errCode, reason);
  }

  /**
   * create ContentStore exception with string message and throwable object.
   * @param reason the reason for the exception.
   * @param ex the throwable object.
   */
  public ContentStoreException (String reason, Throwable ex) {
    // The cause is passed to DSException with error code 0 and the given message.
    super(0, reason, ex);
  }

  /**
   * Create ContentStore exception with string message, DS error code and throwable object.
   * @param errCode the DS error code.
   * @param reason the reason for the exception.
   * @param ex the throwable object.
   */
  public ContentStoreException (int errCode, String reason, Throwable ex) {
    super(errCode, reason, ex);
  }

  /**
  * create a ContentStore exception with a throwable object.
  * @param exce the throwable object.
  */
  public ContentStoreException(Throwable exce) {
    // Only the cause is given here, so the error code is 0 and no separate message is passed.
    super(0, exce);
  }

  /**
  * create a ContentStore exception with a throwable object.
  * @param errCode the DS error code.
  * @param exce the throwable object.
  */
  public ContentStoreException(int errCode, Throwable exce) {
    super(errCode, exce);
  }
}
