/*
 * Remote administration interface for directory domains, obtained from
 * DirectoryServiceAdminFactory.getAdminService for one domain and credential. Every method
 * declares RemoteException so it can be called through Java RMI, plus DirectoryException for
 * directory failures. The methods list domains, query internal and external users and groups,
 * synchronize accounts, add or convert accounts, and hand out a per-domain
 * DirectoryServiceAdminUnique. Most queries come in pairs: one form with attribute names, patterns
 * and a result limit, and a shorter form without them.
 */
package com.cymelia.docushare.directory;

import com.cymelia.docushare.DSHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

public interface DirectoryServiceAdmin
  extends Remote
{
  /**
   * Standard keys for user information; the group keys below replace the name fields with "title"
   * and keep "domain" and "remote_DN".
   */
  public static final String[] STANDARD_USER_INFO_KEYS = new String[]
  {
  	  "domain", "username", "last_name", "first_name", "remote_DN"
  };
  public static final String[] STANDARD_GROUP_INFO_KEYS = new String[]
  {
  	  "domain", "title",  "remote_DN"
  };
  /**
   * The three TEST_PRINCIPAL values are the choices for the iTestType argument of testConnection.
   */
  public static final int TEST_PRINCIPAL_ANONYMOUS =
    0;
  public static final int TEST_PRINCIPAL_AGENT =
    1;
  public static final int TEST_PRINCIPAL_TEST_USER =
    2;

  /**
   * sPrincipal and sCredential go with iTestType, and the result is returned as an int code.
   */
  public int testConnection( int iTestType,
                             String sPrincipal,
                             String sCredential )
    throws RemoteException,
    DirectoryException;

  /**
   * The domain lists mirror the categories of DomainTable: all, editable, internal, internal
   * editable and external.
   */
  public String[] getDomains()
    throws RemoteException,
    DirectoryException;

  public String[] getDomainsEditable()
    throws RemoteException,
    DirectoryException;

  public String[] getDomainsInternal()
    throws RemoteException,
    DirectoryException;

  public String[] getDomainsInternalEditable()
    throws RemoteException,
    DirectoryException;

  public String[] getDomainsExternal()
    throws RemoteException,
    DirectoryException;

  /**
   * asAttributes names the values to fetch and lMaxResults caps the number of entries returned;
   * the overload below takes only a name pattern.
   */
  public ArrayList getInternalDsUsers( String sDomain,
                                       String[] asAttributes,
                                       long lMaxResults )
    throws RemoteException,
    DirectoryException;

  /**
   * Returns the internal users whose names match the given pattern.
   * @param likeString the pattern to match user names against
   * @return The matching users in an ArrayList
   * @throws java.rmi.RemoteException
   * @throws com.cymelia.docushare.directory.DirectoryException
   */
  public ArrayList getInternalDsUsers( String likeString)
    throws RemoteException,
    DirectoryException;


  public ArrayList getExternalDsUsers( String sDomain,
                                       String[] asAttributes,
                                       long lMaxResults )
    throws RemoteException,
    DirectoryException;

  /**
   * Methods without the public modifier are still public, because interface methods always are.
   */
  ArrayList getExternalDsUsers( String sDomain )
    throws RemoteException,
    DirectoryException;

  public ArrayList getExternalDsGroups( String sDomain,
                                        String[] asAttributes,
                                        long lMaxResults )
    throws RemoteException,
    DirectoryException;

  ArrayList getExternalDsGroups( String sDomain )
    throws RemoteException,
    DirectoryException;

  /**
   * Same pairing as the other external queries: a form with attributes and a limit, and one with
   * only the domain.
   */
  public ArrayList getExternalDsUsersWithoutLdapAccounts( String sDomain,
                                                          String[] asAttributes,
                                                          long lMaxResults )
    throws RemoteException,
    DirectoryException;

  ArrayList getExternalDsUsersWithoutLdapAccounts( String sDomain )
    throws RemoteException,
    DirectoryException;

  /**
   * asPatterns selects which external entries match, and asAttributes and lMaxResults work as in
   * the queries above.
   */
  public ArrayList getExternalUsers( String sDomain,
                                     String[] asAttributes,
                                     String[] asPatterns,
                                     long lMaxResults )
    throws RemoteException,
    DirectoryException;

  public ArrayList getExternalUsers( String sDomain,
                                     String[] asPatterns )
    throws RemoteException,
    DirectoryException;

  /**
   * Pattern-based query that is restricted to external users with no DS account, in the same two
   * forms as getExternalUsers.
   */
  public ArrayList getExternalUsersWithoutDsAccounts( String sDomain,
                                                      String[] asAttributes,
                                                      String[] asPatterns,
                                                      long lMaxResults )
    throws RemoteException,
    DirectoryException;

  public ArrayList getExternalUsersWithoutDsAccounts( String sDomain,
                                                      String[] asPatterns )
    throws RemoteException,
    DirectoryException;

  public ArrayList getExternalGroups( String sDomain,
                                      String[] asAttributes,
                                      String[] asPatterns,
                                      long lMaxResults )
    throws RemoteException,
    DirectoryException;

  public ArrayList getExternalGroups( String sDomain,
                                      String[] asPatterns )
    throws RemoteException,
    DirectoryException;

  public ArrayList getExternalGroupsWithoutDsAccounts( String sDomain,
                                                       String[] asAttributes,
                                                       String[] asPatterns,
                                                       long lMaxResults )
    throws RemoteException,
    DirectoryException;

  public ArrayList getExternalGroupsWithoutDsAccounts( String sDomain,
                                                       String[] asPatterns )
    throws RemoteException,
    DirectoryException;

  /**
   * Single-user and array forms of synchronize; synchronizeAll covers the whole domain.
   */
  public void synchronize( String sDomain,
                           String sUser )
    throws RemoteException,
    DirectoryException;

  public void synchronize( String sDomain,
                           String[] asUsers )
    throws RemoteException,
    DirectoryException;

  public void synchronizeAll( String sDomain )
    throws RemoteException,
    DirectoryException;

  /**
   * Takes the new alias together with the old and new distinguished names of the user.
   */
  public void changeUserDistinguishedName( String sDomain,
                                String sNewAlias,
                                String sOldDN,
                                String sNewDN )
    throws RemoteException,
    DirectoryException;

  /**
   * bMapAttributeValues is passed through to the implementation for each external user added.
   */
  public void addUsers( String sDomain,
                        String[] asExternalUsers,
                        boolean bMapAttributeValues )
    throws RemoteException,
    DirectoryException;

  /**
   * The array form returns an ArrayList, while the single-user form below returns nothing.
   */
  public ArrayList convertUsersToExternal( String sTargetDomain,
                                        String sTargetLocator,
                                        String sSourceDomain,
                                        String[] asInternalUsers )
    throws RemoteException,
    DirectoryException;

  public void convertUserToExternal( String sTargetDomain,
                                     String sTargetLocator,
                                     String sSourceDomain,
                                     String sInternalUser )
    throws RemoteException,
    DirectoryException;

  /**
   * Unlike conversion to external, the target takes a name and a password instead of a locator.
   */
  public void convertUserToInternal( String sTargetDomain,
                                     String sTargetName,
                                     String sTargetPswd,
                                     String sSourceDomain,
                                     String sExternalUser )
    throws RemoteException,
    DirectoryException;

  /**
   * bAddUsers and bAddStorage are two flags applied to the whole batch of groups.
   */
  public void addGroups( String sDomain,
                         String[] asExternalGroups,
                         boolean bAddUsers,
                         boolean bAddStorage )
    throws RemoteException,
    DirectoryException;

  public void synchronizeGroup( String sDomain,
                                String sGroup )
    throws RemoteException,
    DirectoryException;

  /**
   * bFullSync is given for both the listed groups and synchronizeGroupsAll.
   */
  public void synchronizeGroups( String sDomain,
                                 String[] asGroups,
                                 boolean bFullSync )
    throws RemoteException,
    DirectoryException;

  public void synchronizeGroupsAll( String sDomain,
                                    boolean bFullSync )
    throws RemoteException,
    DirectoryException;

  /**
   * Returns a second remote interface scoped to the given domain.
   */
  public DirectoryServiceAdminUnique getUniqueAdminService( String sDomain )
    throws RemoteException,
    DirectoryException;

  public void close()
    throws RemoteException,
    DirectoryException;

  /**
   * Sets the operator handle that this admin object uses.
   */
  public void setOperatorHandle( DSHandle hOperator )
    throws RemoteException,
    DirectoryException;
}
