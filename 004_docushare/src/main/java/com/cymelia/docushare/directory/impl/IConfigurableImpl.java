package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceSettings;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryFactory;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.IOException;
import java.rmi.server.UnicastRemoteObject;

/**
 * IConfigurableImpl is the settings side of the directory service, exported
 * with kind 2. The target "common" names the DirectoryConfigCommon, the
 * target "ldap" the DirectoryConfigLDAP and any other target (the admin
 * pages' "123") the log settings, a DirectoryPropertyBean.
 */
public class IConfigurableImpl
  extends UnicastRemoteObject
  implements IConfigurable
{
  static final long serialVersionUID = 1L;

  public final static String TARGET_COMMON = "common";
  public final static String TARGET_LDAP = "ldap";

  /**
   * System property and default file name that locate the log settings file
   */
  public final static String LOG_CONFIG_KEY =
    "com.cymelia.docushare.directory.impl.config.log";
  public final static String LOG_CONFIG_FILE = "DirectoryPropertyBean.ser";

  private final ServiceSettings _ssLog;

  public IConfigurableImpl()
    throws IOException, ClassNotFoundException
  {
    super();
    _ssLog = new ServiceSettings( DSUtil.checkConfigLocation( LOG_CONFIG_KEY, LOG_CONFIG_FILE ),
      new DirectoryPropertyBean(), "com.cymelia.docushare.directory",
      bean -> ( (DirectoryPropertyBean) bean ).getPropertyBeanCommon().getLogLevel() );
  }

  /**
   * Returns the current config of the target.
   */
  public Object getConfig( Object target )
    throws Exception
  {
    if ( TARGET_COMMON.equals( target ) )
    {
      return DirectoryConfigCommon.getConfig();
    }
    if ( TARGET_LDAP.equals( target ) )
    {
      return DirectoryConfigLDAP.getConfig();
    }
    return _ssLog.getConfig( target );
  }

  /**
   * Saves the value to the config file of the target and makes it the
   * current config.
   */
  public void setConfig( Object value, Object target )
    throws Exception
  {
    if ( TARGET_COMMON.equals( target ) && value instanceof DirectoryConfigCommon )
    {
      DirectoryConfigCommon.setConfig( (DirectoryConfigCommon) value,
        DSUtil.checkConfigLocation( DirectoryConfigCommon.CONFIG_KEY,
                                    DirectoryConfigCommon.CONFIG_FILE ) );
    }
    else if ( TARGET_LDAP.equals( target ) && value instanceof DirectoryConfigLDAP )
    {
      DirectoryConfigLDAP.setConfig( (DirectoryConfigLDAP) value,
        DSUtil.checkConfigLocation( DirectoryConfigLDAP.CONFIG_KEY,
                                    DirectoryConfigLDAP.CONFIG_FILE ) );
    }
    else if ( TARGET_COMMON.equals( target ) || TARGET_LDAP.equals( target ) )
    {
      throw new DirectoryException( "Invalid config for target: " + target );
    }
    else
    {
      _ssLog.setConfig( value, target );
    }
  }

  public boolean canTestConfig( Object target )
    throws Exception
  {
    return TARGET_COMMON.equals( target ) || TARGET_LDAP.equals( target );
  }

  /**
   * Checks that the value is a config of the target's class and, for the
   * common config, that its provider factory class can be loaded.
   */
  public boolean testConfig( Object value, Object target )
    throws Exception
  {
    if ( TARGET_COMMON.equals( target ) )
    {
      if ( !( value instanceof DirectoryConfigCommon ) )
      {
        return false;
      }
      try
      {
        Class cSpi = Class.forName( ( (DirectoryConfigCommon) value ).getSpiFactory() );
        return DirectoryFactory.DirectoryFactorySpi.class.isAssignableFrom( cSpi );
      }
      catch ( Throwable t )
      {
        return false;
      }
    }
    if ( TARGET_LDAP.equals( target ) )
    {
      return value instanceof DirectoryConfigLDAP;
    }
    return false;
  }
}
