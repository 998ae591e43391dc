/*
 * Controls the lifecycle of the directory service through static fields shared by every caller.
 * initialize loads the common and LDAP configurations, writing default files when loading fails,
 * and exports three remote objects once per process. start applies a pending schema update and
 * marks the service Running, and stop returns it to Initialized. getStatus reports the name, state
 * and mode, and DirectoryFactory.createServer refuses to create servers unless that status reports
 * Running and a system state other than Admin. Methods that change state are synchronized on the
 * class, while the plain getters are not.
 */
package com.cymelia.docushare.directory;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.directory.impl.DSServiceImpl;
import com.cymelia.docushare.directory.impl.DirectoryConfigCommon;
import com.cymelia.docushare.directory.impl.DirectoryConfigLDAP;
import com.cymelia.docushare.directory.impl.DirectoryServiceAdminFactoryImpl;
import com.cymelia.docushare.directory.impl.IConfigurableImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * DirectoryService relates with the DS service monitor and Config tool to
 * control the directory service.
 *
 */
public class DirectoryService
{
  private static String _sName = "directory";
  /**
   * The values used here are "Not Running", "Booting", "Initialized", "Starting", "Running" and
   * "Stopping"; the three "-ing" values are held only while a method is in progress.
   */
  private static String _sState = "Not Running";
  /**
   * Any string is accepted by setMode; only a case-insensitive "ReadWrite" triggers a schema check
   * there.
   */
  private static String _sMode = "ReadWrite";
  /**
   * Set from outside through setModifySchemaNeeded and consumed by the next start, which clears it
   * only when the schema update succeeds.
   */
  private static boolean _bModifySchemaNeeded = false;
  /**
   * Set only after all three exports succeed, so the remote objects are exported at most once per
   * process.
   */
  private static boolean _bRegistered = false;
  private static DSCredential _dsCredential = null;
  private static DSLogger _dscLog =
    (DSLogger) DSLogger.getInstance( "com.cymelia.docushare.directory" );
  private final static String LOG_CLASS_NAME = "";

  /**
   * Initializes the User & Group service.
   *
   * @return true if initialize goes okay, false if an error happens
   * @throws DirectoryException
   */
  public static synchronized boolean initialize()
    throws DirectoryException
  {
    final String LOG_HEADER = LOG_CLASS_NAME + "initialize: ";

    // Stays true unless an export fails, and every export failure also throws.
    boolean _bInitialized = true;

    // A repeated call returns true without reloading the configuration.
    if ( _sState.equals( "Initialized" ) )
    {
      return _bInitialized;
    }

    // Any state other than "Not Running" or "Initialized", such as "Running" or "Booting", is
    // rejected with code 1701.
    if ( !_sState.equals( "Not Running" ) )
    {
      throw new DirectoryException( 1701,
                                    "Initialize called from an illegal service state" );
    }

    _sState = "Booting";

    String sXMLConfigFile = null;
    DirectoryConfigCommon dcCommon = null;
    DirectoryConfigLDAP dcLdap = null;
    try
    {
      sXMLConfigFile = DSUtil.getConfigLocation(
        "com.cymelia.docushare.directory.impl.config.common",
        "DirectoryConfigCommon.xml" );

      // A DSException here means the file could not be loaded, and the catch below creates it from
      // defaults instead.
      dcCommon = DirectoryConfigCommon.getConfig( sXMLConfigFile );
    }
    catch ( DSException dse )
    {
      try
      {
        if ( _dscLog.isDebugEnabled() )
        {
          _dscLog.debug( LOG_HEADER + "WARNING: Unable to load config ["
                         + sXMLConfigFile + "]. " +
                         "Initializing new config with defaults." );
        }
        sXMLConfigFile = DSUtil.checkConfigLocation(
          "com.cymelia.docushare.directory.impl.config.common",
          "DirectoryConfigCommon.xml" );
        // Writes a new configuration with default values at the checked location.
        dcCommon = DirectoryConfigCommon.initConfig( sXMLConfigFile );
      }
      catch ( DSException dse2 )
      {
        if ( _dscLog.isDebugEnabled() )
        {
          _dscLog.error( LOG_HEADER + "ERROR: Unable to write an initial config file." );
        }
        // Restores the state so that a later initialize can try again.
        _sState = "Not Running";
        throw new DirectoryException( 1881,
                                      dse2 );
      }
    }

    // Cleared so that the LDAP log message shows the LDAP path, or null if looking up that path
    // itself failed, rather than the common file's path.
    sXMLConfigFile = null;
    try
    {
      sXMLConfigFile = DSUtil.getConfigLocation(
        "com.cymelia.docushare.directory.impl.config.ldap",
        "DirectoryConfigLDAP.xml" );

      // Uses the same load-or-create-defaults pattern as the common configuration above.
      dcLdap = DirectoryConfigLDAP.getConfig( sXMLConfigFile );
    }
    catch ( DSException dse )
    {
      try
      {
        if ( _dscLog.isDebugEnabled() )
        {
          _dscLog.debug( LOG_HEADER + "WARNING: " +
                         "Unable to load config [" + sXMLConfigFile + "]. " +
                         "Initializing new config with defaults." );
        }
        sXMLConfigFile = DSUtil.checkConfigLocation(
          "com.cymelia.docushare.directory.impl.config.ldap",
          "DirectoryConfigLDAP.xml" );
        dcLdap = DirectoryConfigLDAP.initConfig( sXMLConfigFile );
      }
      catch ( DSException dse2 )
      {
        if ( _dscLog.isDebugEnabled() )
        {
          _dscLog.error( LOG_HEADER + "ERROR: Unable to write an initial config file." );
        }
        // Restores the state so that a later initialize can try again.
        _sState = "Not Running";
        throw new DirectoryException( 1881,
                                      dse2 );
      }
    }

    // Register the admin factory, the DSService and the IConfigurable
    if ( !_bRegistered )
    {
      String sExportURL = "//localhost/";
      String sServiceType = null;

      try
      {
        DirectoryServiceAdminFactory dsaf = new DirectoryServiceAdminFactoryImpl();
        if ( dsaf != null )
        {
          // Exports the admin factory for remote clients through DSConnect.
          DSConnect.export( "directoryServiceAdminFactory", 3, dsaf );
          _dscLog.trace( LOG_HEADER
                         + "Bound the directory admin factory under the name: directoryServiceAdminFactory0" );
        }

        DSService dss = new DSServiceImpl();
        if ( dss != null )
        {
          // The DSService and the IConfigurable below share the export name "directory" and are
          // told apart by the numbers 1 and 2.
          DSConnect.export( "directory", 1, dss );
          _dscLog.trace( LOG_HEADER
                         + "Bound the directory DSService under the name: directory1" );
        }

        IConfigurable ic = new IConfigurableImpl();
        if ( ic != null )
        {
          DSConnect.export( "directory", 2, ic );
          _dscLog.trace( LOG_HEADER
                         + "Bound the directory IConfigurable under the name: directory2" );
        }
      }
      catch ( RemoteException re )
      {
        _dscLog.error( LOG_HEADER + "RemoteException: " + re.getMessage() );
        _bInitialized = false;
        // Both failure branches raise error code 2 with the original exception attached as the
        // cause.
        throw new DirectoryException( 2, re );
      }
      catch ( Exception e )
      {
        _dscLog.error( LOG_HEADER + "Exception: " + e.getMessage() );
        _bInitialized = false;
        throw new DirectoryException( 2, e );
      }
      _bRegistered = true;
    }

    if ( _bInitialized )
    {
      // Reached on success: both configurations are loaded and the objects are exported.
      _sState = "Initialized";
    }
    else
    {
      _sState = "Not Running";
    }

    return ( _bInitialized );
  }

  /**
   * Starts the directory service.
   *
   * @return true if service started or false otherwise
   * @throws DirectoryException
   */

  public static synchronized boolean start()
    throws DirectoryException
  {
    final String LOG_HEADER = LOG_CLASS_NAME + "start: ";

    // There is no check of the current state, so start may be called from any state.
    _sState = "Starting";
    if ( _bModifySchemaNeeded )
    {
      DirectoryConfigLDAP dcLdap = DirectoryConfigLDAP.getConfig();
      // The current user property map is written back through its setter; according to the log
      // text, this is what modifies the schema.
      Hashtable gpmu = dcLdap.getGlobalPropertyMapUsers();
      try
      {
        _dscLog.debug( LOG_HEADER
                       + "Setting GPMU, hence modifying schema" );
        dcLdap.setGlobalPropertyMapUsers( gpmu );
      }
      catch ( DSException dse )
      {
        // The flag is left set, so the next start tries the schema update again.
        _sState = "Not Running";
        _dscLog.debug( LOG_HEADER
                       + "Unable to update database schema, exception class: "
                       + dse.getClass().getName()
                       + " reason: " + dse.getMessage() );
        throw new DirectoryException( 1714,
                                      "Unable to update database schema", dse );
      }
      _bModifySchemaNeeded = false;
    }

    _dscLog.info( LOG_HEADER + "Service started" );
    _sState = "Running";
    return true;
  }

  /**
   * Stops the User & Group service.
   *
   * @return true if the service was stopped or false otherwise.
   * @throws DirectoryException
   */
  public static synchronized boolean stop()
    throws DirectoryException
  {
    final String LOG_HEADER = LOG_CLASS_NAME + "stop: ";

    // Nothing is closed or released; the state goes straight back to Initialized, so start can be
    // called again without a new initialize.
    _sState = "Stopping";
    _dscLog.info( LOG_HEADER + "Service stopped" );
    _sState = "Initialized";
    return true;
  }

  public static String getName()
  {
    return _sName;
  }

  /**
   * Returns the state of the service.
   *
   * @return String with the state of the service
   */
  public static String getState()
  {
    return _sState;
  }

  /**
   * Returns the directory service login credentials.
   *
   * @return the credentials
   */
  public static DSCredential getCredential()
  {
    return _dsCredential;
  }

  /**
   * Sets the directory service login credentials.
   *
   * @return true
   */
  public static synchronized boolean setCredential( DSCredential dsCredential )
  {
    // Accepts any value, including null, and always returns true.
    _dsCredential = dsCredential;
    return true;
  }

  /**
   * Returns the mode of the service.
   *
   * @return String with the mode of the service
   */
  public static String getMode()
  {
    return ( _sMode );
  }

  /**
   * Sets the mode of the service.
   *
   */
  public static synchronized boolean setMode( String sMode )
  {
    final String LOG_HEADER = LOG_CLASS_NAME + "setMode: ";
    _dscLog.info( LOG_HEADER + "Service mode set to " + sMode );
    // The mode is stored before the schema check, so it changes even if the check fails; sMode
    // must not be null, because of the equalsIgnoreCase call below.
    _sMode = sMode;
    if ( sMode.equalsIgnoreCase( "ReadWrite" ) )
    {
      // Check whether a schema update is needed; problems are only logged.
      DirectoryConfigLDAP theDCLdap = null;
      try
      {
        theDCLdap = DirectoryConfigLDAP.getConfig();
        theDCLdap.schemaUpdateChecking();
      }
      catch ( DirectoryException ex )
      {
        // A failed check is only logged at info level, and setMode still returns true.
        _dscLog.info( LOG_HEADER + "Service setMode met exception " + ex.getMessage() );
      }
    }
    return true;
  }

  /**
   * Returns the <CODE>ServiceStatus</CODE> for this service.
   *
   * @return <CODE>ServiceStatus</CODE> for this service.
   */
  public static ServiceStatus getStatus()
  {
    // Builds a new snapshot on each call, so later state changes do not affect a status that was
    // already returned.
    return new ServiceStatus( _sName, _sState, _sMode );
  }

  /**
   * Signals that a schema update is needed on the next start
   */
  public static void setModifySchemaNeeded( boolean bModifySchemaNeeded )
  {
    // This setter is not synchronized, and start reads the flag the next time it runs.
    _bModifySchemaNeeded = bModifySchemaNeeded;
  }
}
