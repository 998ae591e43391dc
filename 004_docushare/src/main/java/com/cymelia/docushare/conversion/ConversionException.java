package com.cymelia.docushare.conversion;

import com.cymelia.docushare.DSException;

/**
 * General conversion exception.<BR>
 * sub-classes extends this exception has specific error handling to ContentConverter.
 */
public class ConversionException extends DSException {

  /**
   * create conversion exception with string message.
   * @param reason the reason for the exception.
   */
  public ConversionException(String reason) {
    // Without an explicit error code, 0 is passed as the DS error code.
    super(0, reason);
  }

  /**
   * Create conversion exception with string message and DS error code.
   * @param errCode the DS error code.
   * @param reason the reason for the exception.
   */
  public ConversionException(int errCode, String reason) {
    super(errCode, reason);
  }

  /**
   * Create Conversion exception with string message, DS error code and throwable object.
   * @param errCode the DS error code.
   * @param reason the reason for the exception.
   * @param ex the throwable object.
   */
  public ConversionException (int errCode, String reason, Throwable ex) {
    // The cause is passed to DSException together with the code and message.
    super(errCode, reason, ex);
  }

  /**
  * create a conversion exception with a throwable object
  * @param errCode the DS error code.
  * @param exce the throwable object.
  */
  public ConversionException(int errCode, Throwable exce) {
    super(errCode, exce);
  }
}
