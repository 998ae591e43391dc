package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryService;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

/**
 * DirectoryConfigLDAP holds the LDAP mapping settings of the directory
 * service: the global property map of users (user property name to LDAP
 * attribute name), both as currently configured and as last applied to the
 * schema. They are kept in an XML file of this form:
 * <pre>
 * &lt;DirectoryConfigLDAP&gt;
 *   &lt;GlobalPropertyMapUsers&gt;
 *     &lt;Property name="username" attribute="uid"/&gt;
 *   &lt;/GlobalPropertyMapUsers&gt;
 *   &lt;AppliedPropertyMapUsers&gt;
 *     &lt;Property name="username" attribute="uid"/&gt;
 *   &lt;/AppliedPropertyMapUsers&gt;
 * &lt;/DirectoryConfigLDAP&gt;
 * </pre>
 * A missing GlobalPropertyMapUsers gives the default map; a missing
 * AppliedPropertyMapUsers means no map was applied yet.
 */
public class DirectoryConfigLDAP
  implements Serializable
{
  static final long serialVersionUID = 1L;

  /**
   * System property and default file name that locate the config file
   */
  public final static String CONFIG_KEY =
    "com.cymelia.docushare.directory.impl.config.ldap";
  public final static String CONFIG_FILE = "DirectoryConfigLDAP.xml";

  private final static String ROOT = "DirectoryConfigLDAP";
  private final static String GLOBAL_MAP = "GlobalPropertyMapUsers";
  private final static String APPLIED_MAP = "AppliedPropertyMapUsers";
  private final static String PROPERTY = "Property";
  private final static String NAME = "name";
  private final static String ATTRIBUTE = "attribute";

  /**
   * The config currently in use, null until one is loaded or written
   */
  private static DirectoryConfigLDAP _dcCurrent = null;

  private Hashtable _htGlobalPropertyMapUsers = defaultPropertyMapUsers();
  private Hashtable _htAppliedPropertyMapUsers = defaultPropertyMapUsers();
  /**
   * The file this config was loaded from or written to
   */
  private transient String _sXmlFile = null;

  /**
   * Returns the config in use, loading it from its config location the first
   * time.
   *
   * @return the current config
   * @throws DirectoryException if no config is loaded and the file cannot be
   * read
   */
  public static synchronized DirectoryConfigLDAP getConfig()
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
  public static synchronized DirectoryConfigLDAP getConfig( String sXmlFile )
    throws DSException
  {
    DirectoryConfigLDAP dcLdap = new DirectoryConfigLDAP();
    Element eRoot = DirectoryConfigFile.read( sXmlFile, ROOT );
    if ( eRoot.getChild( GLOBAL_MAP ) != null )
    {
      dcLdap._htGlobalPropertyMapUsers = readMap( eRoot.getChild( GLOBAL_MAP ) );
    }
    dcLdap._htAppliedPropertyMapUsers = readMap( eRoot.getChild( APPLIED_MAP ) );
    dcLdap._sXmlFile = sXmlFile;
    _dcCurrent = dcLdap;
    return dcLdap;
  }

  /**
   * Writes a config with the default values to the given file and keeps it
   * as the current one. The default map counts as applied.
   *
   * @param sXmlFile path of the config file
   * @return the new config
   * @throws DSException (20) if the file cannot be written
   */
  public static synchronized DirectoryConfigLDAP initConfig( String sXmlFile )
    throws DSException
  {
    DirectoryConfigLDAP dcLdap = new DirectoryConfigLDAP();
    setConfig( dcLdap, sXmlFile );
    return dcLdap;
  }

  /**
   * Writes the given config to the given file and keeps it as the current
   * one.
   *
   * @param dcLdap the config to save
   * @param sXmlFile path of the config file
   * @throws DSException (20) if the file cannot be written
   */
  public static synchronized void setConfig( DirectoryConfigLDAP dcLdap,
                                             String sXmlFile )
    throws DSException
  {
    synchronized ( dcLdap )
    {
      write( sXmlFile, dcLdap._htGlobalPropertyMapUsers,
             dcLdap._htAppliedPropertyMapUsers );
      dcLdap._sXmlFile = sXmlFile;
    }
    _dcCurrent = dcLdap;
  }

  /**
   * Returns a copy of the global property map of users: user property name
   * to LDAP attribute name.
   *
   * @return the map
   */
  public synchronized Hashtable getGlobalPropertyMapUsers()
  {
    return new Hashtable( _htGlobalPropertyMapUsers );
  }

  /**
   * Sets the global property map of users, records it as the map now
   * applied and writes the config file.
   *
   * @param htMap user property name to LDAP attribute name
   * @throws DSException if the map is null or the file cannot be written
   */
  public synchronized void setGlobalPropertyMapUsers( Hashtable htMap )
    throws DSException
  {
    if ( htMap == null )
    {
      throw new DSException( "No global property map of users" );
    }
    Hashtable htNew = new Hashtable();
    Iterator it = htMap.entrySet().iterator();
    while ( it.hasNext() )
    {
      Map.Entry me = (Map.Entry) it.next();
      htNew.put( String.valueOf( me.getKey() ), String.valueOf( me.getValue() ) );
    }
    String sXmlFile = _sXmlFile;
    if ( sXmlFile == null )
    {
      sXmlFile = DSUtil.checkConfigLocation( CONFIG_KEY, CONFIG_FILE );
    }
    // Written first, so a failed write leaves this config unchanged.
    write( sXmlFile, htNew, htNew );
    _sXmlFile = sXmlFile;
    _htGlobalPropertyMapUsers = htNew;
    _htAppliedPropertyMapUsers = new Hashtable( htNew );
  }

  /**
   * Compares the global property map of users with the one last applied;
   * when they differ, the directory service is told to modify the schema on
   * its next start.
   *
   * @throws DirectoryException
   */
  public synchronized void schemaUpdateChecking()
    throws DirectoryException
  {
    if ( !_htGlobalPropertyMapUsers.equals( _htAppliedPropertyMapUsers ) )
    {
      DirectoryService.setModifySchemaNeeded( true );
    }
  }

  private static Hashtable defaultPropertyMapUsers()
  {
    Hashtable htMap = new Hashtable();
    htMap.put( "username", "uid" );
    htMap.put( "first_name", "givenName" );
    htMap.put( "last_name", "sn" );
    htMap.put( "email", "mail" );
    return htMap;
  }

  /**
   * Reads the Property children of a map element; a null element gives an
   * empty map.
   */
  private static Hashtable readMap( Element eMap )
  {
    Hashtable htMap = new Hashtable();
    if ( eMap != null )
    {
      Iterator it = eMap.getChildren( PROPERTY ).iterator();
      while ( it.hasNext() )
      {
        Element eProperty = (Element) it.next();
        String sName = eProperty.getAttributeValue( NAME );
        String sAttribute = eProperty.getAttributeValue( ATTRIBUTE );
        if ( sName != null && sAttribute != null )
        {
          htMap.put( sName.trim(), sAttribute.trim() );
        }
      }
    }
    return htMap;
  }

  private static Element writeMap( String sName, Hashtable htMap )
  {
    Element eMap = new Element( sName );
    // Sorted, so the file does not change when the map does not.
    Iterator it = new TreeMap( htMap ).entrySet().iterator();
    while ( it.hasNext() )
    {
      Map.Entry me = (Map.Entry) it.next();
      eMap.addContent( new Element( PROPERTY )
                       .setAttribute( NAME, (String) me.getKey() )
                       .setAttribute( ATTRIBUTE, (String) me.getValue() ) );
    }
    return eMap;
  }

  private static void write( String sXmlFile, Hashtable htGlobal, Hashtable htApplied )
    throws DSException
  {
    Element eRoot = new Element( ROOT );
    eRoot.addContent( writeMap( GLOBAL_MAP, htGlobal ) );
    eRoot.addContent( writeMap( APPLIED_MAP, htApplied ) );
    DirectoryConfigFile.write( eRoot, sXmlFile );
  }
}
