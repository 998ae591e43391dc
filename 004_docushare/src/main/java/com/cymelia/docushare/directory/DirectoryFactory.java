package com.cymelia.docushare.directory;

import com.cymelia.docushare.directory.impl.DirectoryConfigCommon;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.monitor.ServiceStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used by the Directory service to create various instances of
 * the directory server object appropriate for the environment through a set of
 * factories based on a particular directory implementation.
 */

public final class DirectoryFactory
{
  /**
   * Factory interface implemented by providers. Each directory
   * implementation will plug in its own factory implementation.
   */
  public interface DirectoryFactorySpi
  {
    /**
     * Creates a new directory server that is associated with the passed in
     * domain.
     *
     * @param sDomain Domain name of the server to create.
     *
     * @return Newly created directory server that is associated with the
     * passed in Domain name.
     * @exception DirectoryException if the server cannot be created
     */
    public DirectoryServer createServer( String sDomain )
      throws DirectoryException;
  }
  /**
   * Logger
   */
  private static DSLogger _dscLog =
    (DSLogger) DSLogger.getInstance( "com.cymelia.docushare.directory" );
  private final static String LOG_CLASS_NAME = "";
  /**
   * Stores the configured factory implementation
   */
  private static DirectoryFactorySpi _dfsFactorySpi = null;
  /**
   * Caches loaded SPI classes by class name, so Class.forName runs only once per name.
   */
  private static Map _mSpiFactoryClasses =
    Collections.synchronizedMap( new HashMap() );

  /**
   * Runs once, when the class loads. Any failure is only logged: missing config, unknown class, no
   * public no-argument constructor, or a class that is not a DirectoryFactorySpi. The SPI then
   * stays null, and createServer throws code 17.
   */
  static
  {
    final String LOG_HEADER =
      LOG_CLASS_NAME
      + "static: ";
    try
    {
      String sClassName;
      DirectoryConfigCommon dcCommon = DirectoryConfigCommon.getConfig();
      sClassName = dcCommon.getSpiFactory();
      if ( !_mSpiFactoryClasses.containsKey( sClassName ) )
      {
        _mSpiFactoryClasses.put( sClassName,
          Class.forName( sClassName ) );
      }
      _dfsFactorySpi =
        (DirectoryFactorySpi) ( (Class) _mSpiFactoryClasses.get( sClassName ) ).
        newInstance();
    }
    catch ( Throwable ex )
    {
      _dscLog.error( LOG_HEADER + "Unable to create Directory SPI factory: "
        + ex.getMessage() );
    }
  }

  /**
   * Creates a new directory server that is associated with the passed in
   * domain.
   *
   * @param sDomain Domain name of the server to create.
   *
   * @return Newly created directory server that is associated with the passed
   * in Domain name.
   * @exception DirectoryException Error code values: 1701=invalid service
   * state 1702=invalid service mode 17=no factory set
   */
  public static synchronized DirectoryServer createServer( String sDomain )
    throws DirectoryException
  {
    // The checks run in order: state must be exactly "Running", the system state must not be
    // "Admin", then an SPI must be set. The first check that fails decides the error code.
    ServiceStatus ssStatus = DirectoryService.getStatus();
    if ( !( ssStatus.getServiceState().equals( "Running" ) ) )
    {
      throw new DirectoryException( 1701,
        "Directory Factory - " + "Invalid service state: "
        + ssStatus.getServiceState() );
    }
    if ( ssStatus.getServiceSystemState().equals( "Admin" ) )
    {
      throw new DirectoryException( 1702,
        "Invalid service mode" );
    }
    if ( _dfsFactorySpi == null )
    {
      throw new DirectoryException( 17,
        "No factory spi" );
    }
    // The method is synchronized on the class, so concurrent callers create servers one at a time.
    return _dfsFactorySpi.createServer( sDomain );
  }

  /**
   * Get the factory currently set to be used
   */
  public static DirectoryFactorySpi getDirectoryFactorySpi()
  {
    return _dfsFactorySpi;
  }

  /**
   * Set the U/G factory implementation
   */
  public static void setDirectoryFactorySpi( DirectoryFactorySpi dfsFactorySpi )
    throws DirectoryException
  {
    if ( dfsFactorySpi == null )
    {
      throw new DirectoryException( 8,
        "Invalid Factory SPI" );
    }
    _dfsFactorySpi = dfsFactorySpi;
  }
}
