package com.cymelia.docushare.directory;

import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class encapsulates exceptions identified by a key when thrown from
 * the User & Group service.  Details may be added as the exception is created.
 * The key must be present in the com.cymelia.docushare.directory.MessageStrings
 * resource bundle, from which the exception message is taken.
 */
public class DirectoryKeyedException
  extends DirectoryException
{
  private static DSLogger _dscLog =
    (DSLogger) DSLogger.getInstance( "com.cymelia.docushare.directory" );

  /**
   * The message comes from the MessageStrings bundle for the default locale. A key missing from
   * the bundle makes getString throw MissingResourceException before this object exists.
   */
  public DirectoryKeyedException(String errorKey)
  {
    super(ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings",
        Locale.getDefault()).getString(errorKey));
    _dscLog.warn(ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings").
                 getString(errorKey));
    // Set after super() so that getErrorKey returns the bundle key rather than the default
    // placeholder.
    setErrorKey(errorKey);
  }
  
  /**
   * @param errorKey Error key from the User & Group message bundle
   * @param _details The current <b>invalid</b> attribute name which is in error
   * @param _id the user/group ID which is invalid
   */
  public DirectoryKeyedException( String errorKey, String _details,
    String _id )
  {
    super(ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings",
                                   Locale.getDefault()).getString(errorKey),
          _details, _id);
    String message = ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings").
        getString(errorKey);
    if( ! message.equals( ResourceBundle.getBundle("com.cymelia.docushare.directory.MessageStrings",
                                                   Locale.getDefault()).
                          getString( errorKey )))
    {
      _dscLog.warn(message+" *** Details: "+_details);
    }
    setErrorKey(errorKey);
  }

  /**
   * Creates a keyed exception for the given key. If the key cannot be
   * resolved, a plain DirectoryException describing the unknown key is
   * returned instead.
   */
   
  public static DirectoryException makeKeyedException(String exceptionKey, String details, String _id)
  {
    // Any Exception from an unknown key falls back to a plain DirectoryException. Key and details
    // then appear only in its message text, and getErrorKey returns the default placeholder.
    try {
      DirectoryKeyedException x = new DirectoryKeyedException( exceptionKey, details, _id );
      return x;
    } catch (Exception e) {
      return new DirectoryException( _id + "Unknown exception key: " + exceptionKey + ".  Details: " + details );
    }
  }

}
