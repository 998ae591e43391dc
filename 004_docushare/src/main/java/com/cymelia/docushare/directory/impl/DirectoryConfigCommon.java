package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * DirectoryConfigCommon holds the common settings of the directory service:
 * the class name of the provider factory and the names of the external
 * domains. They are kept in an XML file of this form:
 * <pre>
 * &lt;DirectoryConfigCommon&gt;
 *   &lt;SpiFactory&gt;com.cymelia.docushare.directory.ldap.LDAPDirectoryFactorySpi&lt;/SpiFactory&gt;
 *   &lt;ExternalDomains&gt;
 *     &lt;Domain&gt;name&lt;/Domain&gt;
 *   &lt;/ExternalDomains&gt;
 * &lt;/DirectoryConfigCommon&gt;
 * </pre>
 */
public class DirectoryConfigCommon
  implements Serializable
{
  static final long serialVersionUID = 1L;

  /**
   * System property and default file name that locate the config file
   */
  public final static String CONFIG_KEY =
    "com.cymelia.docushare.directory.impl.config.common";
  public final static String CONFIG_FILE = "DirectoryConfigCommon.xml";

  private final static String DEFAULT_SPI_FACTORY =
    "com.cymelia.docushare.directory.ldap.LDAPDirectoryFactorySpi";
  private final static String ROOT = "DirectoryConfigCommon";
  private final static String SPI_FACTORY = "SpiFactory";
  private final static String EXTERNAL_DOMAINS = "ExternalDomains";
  private final static String DOMAIN = "Domain";

  /**
   * The config currently in use, null until one is loaded or written
   */
  private static DirectoryConfigCommon _dcCurrent = null;

  private String _sSpiFactory = DEFAULT_SPI_FACTORY;
  private ArrayList _alExternalDomains = new ArrayList();

  /**
   * Returns the config in use, loading it from its config location the first
   * time.
   *
   * @return the current config
   * @throws DirectoryException if no config is loaded and the file cannot be
   * read
   */
  public static synchronized DirectoryConfigCommon getConfig()
    throws DirectoryException
  {
    if ( _dcCurrent == null )
    {
      try
      {
        getConfig( DSUtil.getConfigLocation( CONFIG_KEY, CONFIG_FILE ) );
      }
      catch ( DirectoryException de )
      {
        throw de;
      }
      catch ( DSException dse )
      {
        throw new DirectoryException( dse.getErrorCode(), dse.getMessage(), dse );
      }
    }
    return _dcCurrent;
  }

  /**
   * Loads the config from the given file and keeps it as the current one.
   *
   * @param sXmlFile path of the config file
   * @return the loaded config
   * @throws DSException (19) if the file is missing, unreadable or not a
   * config file
   */
  public static synchronized DirectoryConfigCommon getConfig( String sXmlFile )
    throws DSException
  {
    DirectoryConfigCommon dcCommon = new DirectoryConfigCommon();
    Element eRoot = DirectoryConfigFile.read( sXmlFile, ROOT );
    String sSpiFactory = eRoot.getChildTextTrim( SPI_FACTORY );
    if ( sSpiFactory != null && sSpiFactory.length() > 0 )
    {
      dcCommon._sSpiFactory = sSpiFactory;
    }
    Element eDomains = eRoot.getChild( EXTERNAL_DOMAINS );
    if ( eDomains != null )
    {
      Iterator it = eDomains.getChildren( DOMAIN ).iterator();
      while ( it.hasNext() )
      {
        String sDomain = ( (Element) it.next() ).getTextTrim();
        if ( sDomain.length() > 0 && !dcCommon._alExternalDomains.contains( sDomain ) )
        {
          dcCommon._alExternalDomains.add( sDomain );
        }
      }
    }
    _dcCurrent = dcCommon;
    return dcCommon;
  }

  /**
   * Writes a config with the default values to the given file and keeps it
   * as the current one.
   *
   * @param sXmlFile path of the config file
   * @return the new config
   * @throws DSException (20) if the file cannot be written
   */
  public static synchronized DirectoryConfigCommon initConfig( String sXmlFile )
    throws DSException
  {
    DirectoryConfigCommon dcCommon = new DirectoryConfigCommon();
    setConfig( dcCommon, sXmlFile );
    return dcCommon;
  }

  /**
   * Writes the given config to the given file and keeps it as the current
   * one.
   *
   * @param dcCommon the config to save
   * @param sXmlFile path of the config file
   * @throws DSException (20) if the file cannot be written
   */
  public static synchronized void setConfig( DirectoryConfigCommon dcCommon,
                                             String sXmlFile )
    throws DSException
  {
    Element eRoot = new Element( ROOT );
    eRoot.addContent( new Element( SPI_FACTORY ).setText( dcCommon.getSpiFactory() ) );
    Element eDomains = new Element( EXTERNAL_DOMAINS );
    String[] asDomains = dcCommon.getExternalDomains();
    for ( int i = 0; i < asDomains.length; i++ )
    {
      eDomains.addContent( new Element( DOMAIN ).setText( asDomains[i] ) );
    }
    eRoot.addContent( eDomains );
    DirectoryConfigFile.write( eRoot, sXmlFile );
    _dcCurrent = dcCommon;
  }

  /**
   * Returns the class name of the provider factory (a DirectoryFactorySpi).
   *
   * @return the class name
   */
  public String getSpiFactory()
  {
    return _sSpiFactory;
  }

  /**
   * Returns the names of the external domains.
   *
   * @return the domain names, empty if there are none
   */
  public String[] getExternalDomains()
  {
    return (String[]) _alExternalDomains.toArray( new String[0] );
  }
}
