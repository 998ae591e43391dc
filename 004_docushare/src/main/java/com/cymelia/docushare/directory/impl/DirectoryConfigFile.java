package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Reads and writes the directory service's XML config files.
 */
class DirectoryConfigFile
{
  /**
   * The root element of the config file.
   *
   * @throws DSException (19) if the file is missing, unreadable or its root is not sRoot
   */
  static Element read( String sXmlFile, String sRoot )
    throws DSException
  {
    Element eRoot;
    try
    {
      eRoot = JDOMUtil.jdomParse( new File( sXmlFile ), false ).getRootElement();
    }
    catch ( Exception e )
    {
      throw new DSException( 19, "Unable to read config file " + sXmlFile, e );
    }
    if ( !eRoot.getName().equals( sRoot ) )
    {
      throw new DSException( 19, "Not a " + sRoot + " file: " + sXmlFile );
    }
    return eRoot;
  }

  /**
   * Writes the config file.
   *
   * @throws DSException (20) if the file cannot be written
   */
  static void write( Element eRoot, String sXmlFile )
    throws DSException
  {
    try
    {
      JDOMUtil.jdomToFile( new Document( eRoot ), sXmlFile, true );
    }
    catch ( Exception e )
    {
      throw new DSException( 20, "Unable to write config file " + sXmlFile, e );
    }
  }
}
