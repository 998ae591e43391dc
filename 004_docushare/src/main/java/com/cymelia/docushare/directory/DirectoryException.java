/*
 * Exception type for the directory service that adds two strings to the base exception: a details
 * text, set only by the three-argument constructor and empty otherwise, and an error key that
 * keeps its default until setErrorKey replaces it. The other constructors pass the reason, error
 * code and cause straight to the parent.
 */
package com.cymelia.docushare.directory;

import com.cymelia.docushare.DSException;

/**
 * Directory exceptions class
 */
public class DirectoryException
  extends DSException
{
  private String _sDetails               = "";
  /**
   * getErrorKey returns this default whenever setErrorKey has never been called.
   */
  private String _sErrorKey              = "ERROR_NOT_AVAILABLE";

  public DirectoryException(String sReason)
  {
    super(sReason);
  }

  public DirectoryException(int iErrorCode, String sReason)
  {
    super(iErrorCode, sReason);
  }

  public DirectoryException(String sReason, Throwable tEx)
  {
    super(sReason, tEx);
  }

  public DirectoryException(int iErrorCode, String sReason, Throwable tEx)
  {
    super(iErrorCode, sReason, tEx);
  }

  public DirectoryException(Throwable tEx)
  {
    super(tEx);
  }

  public DirectoryException(int iErrorCode, Throwable tEx)
  {
    super(iErrorCode, tEx);
  }

  public DirectoryException(String sReason, String sDetails, String sId)
  {
    super(sReason);
    _sDetails = sDetails;
  }

  public String getDetails()
  {
    return _sDetails;
  }

  public void setErrorKey(String sErrorKey)
  {
    _sErrorKey = sErrorKey;
  }
  /**
   * Get the exception key
   */
  public String getErrorKey()
  {
    return _sErrorKey;
  }
}
