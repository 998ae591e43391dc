package com.cymelia.docushare.db;

import com.cymelia.docushare.DSException;

/** Wrapper for any Database exception. */
public class DatabaseException extends DSException
{
  /**
   * Instantiates a <code>DatabaseException</code> object with the specified
   * message and specific error-number.
   *
   * @param errorNumber the error number associated with the specific error.
   * @param message a message describing the error.
   */
  public DatabaseException(int errorNumber, String message)
  {
    // This class adds no fields; every constructor only forwards to DSException.
    super(errorNumber, message);
  }


  /**
   * Instantiates a <code>DatabaseException</code> object with the specified
   * message, but generic error-number <code>0</code>.
   *
   * @param message a message describing the error.
   */
  public DatabaseException(String message)
  {
    // Every constructor without an explicit number uses 0, so callers that branch on the number
    // cannot tell those errors apart.
    super(0, message);
  }


  /**
   * Instantiates a <code>DatabaseException</code> object with the specified
   * message and specific error-number, wrapping the actual exception that
   * occured.
   *
   * @param errorNumber the error number associated with the specific error.
   * @param message a message describing the error.
   * @param ex the actual exception that occured.
   */
  public DatabaseException(int errorNumber, String message, Throwable ex)
  {
    super(errorNumber, message, ex);
  }


  /**
   * Instantiates a <code>DatabaseException</code> object with the specified
   * message, but generic error-number <code>0</code>,
   * wrapping the actual exception that occured.
   *
   * @param message a message describing the error.
   * @param ex the actual exception that occured.
   */
  public DatabaseException(String message, Throwable ex)
  {
    super(0, message, ex);
  }


  /**
   * Instantiates a <code>DatabaseException</code> object with the specified
   * specific error-number, wrapping the actual exception that occured.
   *
   * @param errorNumber the error number associated with the specific error.
   * @param ex the actual exception that occured.
   */
  public DatabaseException(int errorNumber, Throwable ex)
  {
    super(errorNumber, ex);
  }


  /**
   * Instantiates a <code>DatabaseException</code> object with the
   * generic error-number <code>0</code>,
   * wrapping the actual exception that occured.
   *
   * @param ex the actual exception that occured.
   */
  public DatabaseException(Throwable ex)
  {
    // The wrapped exception and error number 0 are the only details carried; no message of its own
    // is given.
    super(0, ex);
  }
}
