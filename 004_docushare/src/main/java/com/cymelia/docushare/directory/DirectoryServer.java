package com.cymelia.docushare.directory;

import com.cymelia.docushare.DSHandle;

/**
 * Directory Server interface that each directory server instance must implement
 * as supported by the vendor.
 */
public interface DirectoryServer
{
  /**
   * Every method takes the domain explicitly, though DirectoryFactory already creates each server
   * for a single domain.
   */
  public boolean authenticate( String sDomain, String sName,
                               String sPassword )
    throws DirectoryException;

  public void synchronize( String sDomain, String sId )
    throws DirectoryException;

  public void synchronize( String sDomain, String sId, String sType )
    throws DirectoryException;

  public void synchronize( String sDomain, DSHandle hOperator )
    throws DirectoryException;

  public void close();
}
