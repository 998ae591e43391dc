package com.cymelia.docushare.directory;

import java.util.Hashtable;

/**
 * Gives access to the configured domains and their information.
 */
public abstract interface DomainTable
{
  /**
   * Returns the List of domain names.
   *
   * @return String[] of the Domain names
   * @throws DirectoryException
   */
  public String[] listDomains()
    throws DirectoryException;

  /**
   * Returns the List of enabled domain names.
   *
   * @return String[] of the Enabled Domain names
   * @throws DirectoryException
   */
  public String[] listDomainsEnabled()
    throws DirectoryException;

  /**
   * Returns the List of enabled and editable domain names.
   *
   * @return String[] of the Editable and Enabled Domain names
   * @throws DirectoryException
   */
  public String[] listDomainsEditable()
    throws DirectoryException;

  /**
   * Returns the List of enabled internal domain names.
   *
   * @return String[] of the Internal Domain names
   * @throws DirectoryException
   */
  public String[] listDomainsInternal()
    throws DirectoryException;

  /**
   * Returns the List of enabled, editable, and internal domain names.
   *
   * @return String[] of the Internal and Editable Domain names
   * @throws DirectoryException
   */
  public String[] listDomainsInternalEditable()
    throws DirectoryException;

  /**
   * Returns the List of enabled external domain names.
   *
   * @return String[] of the External Domain names
   * @throws DirectoryException
   */
  public String[] listDomainsExternal()
    throws DirectoryException;

  /**
   * Returns the List of disabled domain names.
   *
   * @return String[] of the Inactive Domain names
   * @throws DirectoryException
   */
  public String[] listDomainsInactive()
    throws DirectoryException;

  /**
   * Returns the Hashtable of domain properties.
   *
   * @return Hashtable of the rows.
   * @throws DirectoryException
   */
  public Hashtable getDomainTable()
    throws DirectoryException;

  /**
   * Returns the row properties relative to the name specified by sDomain.
   *
   * @param sDomain the domain to return the properties for
   * @return String[] the properties of the domain
   * @throws DirectoryException
   */
  public String[] getDomainTableRow( String sDomain )
    throws DirectoryException;

  /**
   * Returns the String of domain type.
   *
   * @param sDomain the domain to return type for
   * @return String the domain type of this domain
   * @throws DirectoryException
   */
  public String getDomainType( String sDomain )
    throws DirectoryException;

  /**
   * Authentication and directory each have their own label and locator, queried per domain. All
   * four can fail with DirectoryException.
   */
  public String getDomainAuthenticationLabel( String sDomain )
    throws DirectoryException;

  public String getDomainAuthenticationLocator( String sDomain )
    throws DirectoryException;

  public String getDomainDirectoryLabel( String sDomain )
    throws DirectoryException;

  public String getDomainDirectoryLocator( String sDomain )
    throws DirectoryException;

  /**
   * Checks if the domain exists as an enabled domain.
   *
   * @param sDomain the domain to check for
   * @return boolean true if the domain exists
   * @throws DirectoryException
   */
  public boolean exists( String sDomain )
    throws DirectoryException;

  /**
   * Checks if the domain is a system domain.
   *
   * @param sDomain
   * @return boolean true if the domain is a system domain
   * @throws DirectoryException
   */
  public boolean isSystem( String sDomain )
    throws DirectoryException;

  /**
   * boolean that is true when domain is External
   *
   * @param sDomain
   * @return true if the domain is External
   * @throws com.cymelia.docushare.directory.DirectoryException
   */
  public boolean isExternal( String sDomain )
    throws DirectoryException;


  /**
   * boolean that is true when domain is Internal
   *
   * @param sDomain 
   * @return true if the domain is Internal
   * @throws com.cymelia.docushare.directory.DirectoryException
   */
  public boolean isInternal( String sDomain )
    throws DirectoryException;

  /**
   * Checks if a domain is marked inactive.
   *
   * @param sDomain the domain to check for
   * @return boolean
   * @throws DirectoryException
   */
  public boolean isInactive( String sDomain )
    throws DirectoryException;

  /**
   * Check if the domain is configured to use subtree search
   *
   * @return true if the domain is configured to use subtree search
   */
  public boolean isEnableSubtreeSearch( String sDomain );

  /**
   * Check if enable listener
   *
   * @return true if enable listener for this domain
   */
  public boolean isEnableListener( String sDomain );

  /**
   * Returns the last synchronized time stamp
   *
   * @return last synchronized time stamp
   */
  public String getLastSyncTimeStamp( String sDomain );

  /**
   * Returns the LDAP sever configuration
   *
   * @return LDAP server configuration
   */
  public String getLdapServer( String sDomain );

  /**
   * Like the other per-domain lookups here that have no throws clause, this cannot report failure
   * through a checked DirectoryException.
   */
  public String getDomainLdapServerConfig( String sDomain );

  /**
   * With no argument, the implementation supplies the time stamp to store. Use the String overload
   * to store a specific value.
   */
  public void setAndSaveLastSyncTimeStamp();

  /**
   * Sets & Saves the last synchronized time stamp
   *
   * @param lastSynchTimeStamp last synchronized time stamp
   */
  public void setAndSaveLastSyncTimeStamp( String lastSynchTimeStamp );

  /**
   * Return whether or not any domain has enable listener
   *
   * @return boolean
   */
  public boolean hasEnableListener();

}
