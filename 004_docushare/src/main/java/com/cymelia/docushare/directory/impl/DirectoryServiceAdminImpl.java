/*
 * Serves directory administration by driving one DirectoryServer per domain and keeping its own
 * in-memory record of the users and groups it has touched. Calls that add or synchronize ids go
 * through sync, which asks the domain's server to synchronize each id and then records it with
 * register. Listing calls never reach a server; they only read those records through list and
 * matches. Conversions move a user's record from one domain's registry to another, and close
 * releases every cached server. The server cache and both registries are touched only while this
 * object's monitor is held, and each new admin starts with all three empty.
 */
package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.directory.DirectoryKeyedException;
import com.cymelia.docushare.directory.DirectoryFactory;
import com.cymelia.docushare.directory.DirectoryServer;
import com.cymelia.docushare.directory.DirectoryServiceAdmin;
import com.cymelia.docushare.directory.DirectoryServiceAdminUnique;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * DirectoryServiceAdminImpl is the admin object handed out by
 * DirectoryServiceAdminFactoryImpl. It works through the DirectoryServer
 * objects of the provider, one per domain, and answers the user and group
 * listings from the users and groups that it synchronized, added or
 * converted itself. The server knows one internal domain, "Local", plus the
 * external domains named in DirectoryConfigCommon.
 */
public class DirectoryServiceAdminImpl
  extends UnicastRemoteObject
  implements DirectoryServiceAdmin
{
  static final long serialVersionUID = 1L;

  /**
   * The internal domain, the only editable one
   */
  public final static String LOCAL_DOMAIN = "Local";
  /**
   * Type tag passed to DirectoryServer.synchronize and used by sync and register to pick the users
   * registry and the user info keys; it is compared with equals, so any other string is handled as
   * a group.
   */
  private final static String USER = "User";
  private final static String GROUP = "Group";

  private String _sDomain;
  /**
   * Passed only to the whole-domain synchronize; stays null until setOperatorHandle is called.
   */
  private DSHandle _hOperator = null;
  /**
   * Directory servers made by this admin: domain -> DirectoryServer
   */
  private HashMap _hmServers = new HashMap();
  /**
   * Users and groups known to this admin: domain -> (id -> info HashMap
   * keyed by the standard info keys), in the order they came
   */
  private HashMap _hmUsers = new HashMap();
  /**
   * Same shape as the users map, but filled only by group synchronization.
   */
  private HashMap _hmGroups = new HashMap();

  /**
   * A per-domain admin object, as returned by getUniqueAdminService.
   */
  static class DirectoryServiceAdminUniqueImpl
    extends UnicastRemoteObject
    implements DirectoryServiceAdminUnique
  {
    static final long serialVersionUID = 1L;

    /**
     * Carries no state; each call to getUniqueAdminService exports a fresh one.
     */
    DirectoryServiceAdminUniqueImpl()
      throws RemoteException
    {
      super();
    }
  }

  public DirectoryServiceAdminImpl( String sDomain )
    throws RemoteException
  {
    super();
    // This domain is used only by testConnection; every other method takes its domain as an
    // argument.
    _sDomain = sDomain;
  }

  /**
   * Tests the connection to the admin's domain: anonymously by creating a
   * directory server, otherwise by authenticating the principal.
   *
   * @return 0 for success, 1 for failure
   */
  public synchronized int testConnection( int iTestType,
                                          String sPrincipal,
                                          String sCredential )
    throws RemoteException,
    DirectoryException
  {
    // An anonymous test only checks that the provider can create a server for the domain, and a
    // DirectoryException from that becomes 1 instead of being thrown. For other test types a
    // failure to create the server is thrown rather than returned as 1.
    if ( iTestType == TEST_PRINCIPAL_ANONYMOUS )
    {
      try
      {
        getServer( _sDomain );
      }
      catch ( DirectoryException de )
      {
        return 1;
      }
      return 0;
    }
    return getServer( _sDomain ).authenticate( _sDomain, sPrincipal, sCredential ) ? 0 : 1;
  }

  public String[] getDomains()
    throws RemoteException,
    DirectoryException
  {
    String[] asExternal = getDomainsExternal();
    // One extra slot so Local always comes first; with external domains {"corp","lab"} the result
    // is {"Local","corp","lab"}.
    String[] asDomains = new String[asExternal.length + 1];
    asDomains[0] = LOCAL_DOMAIN;
    System.arraycopy( asExternal, 0, asDomains, 1, asExternal.length );
    return asDomains;
  }

  public String[] getDomainsEditable()
    throws RemoteException,
    DirectoryException
  {
    return new String[] { LOCAL_DOMAIN };
  }

  public String[] getDomainsInternal()
    throws RemoteException,
    DirectoryException
  {
    return new String[] { LOCAL_DOMAIN };
  }

  public String[] getDomainsInternalEditable()
    throws RemoteException,
    DirectoryException
  {
    return new String[] { LOCAL_DOMAIN };
  }

  public String[] getDomainsExternal()
    throws RemoteException,
    DirectoryException
  {
    // Loads the common config on first use, so a missing or unreadable config file surfaces here
    // as a DirectoryException.
    return DirectoryConfigCommon.getConfig().getExternalDomains();
  }

  /*
   * The listings keep only the standard info keys, so asAttributes does not
   * change them. lMaxResults <= 0 means no limit.
   */

  public ArrayList getInternalDsUsers( String sDomain,
                                       String[] asAttributes,
                                       long lMaxResults )
    throws RemoteException,
    DirectoryException
  {
    // Internal and external user listings read the same registry, so which kind a user shows up
    // under depends only on the domain name passed in.
    return list( _hmUsers, sDomain, null, lMaxResults );
  }

  public ArrayList getInternalDsUsers( String likeString )
    throws RemoteException,
    DirectoryException
  {
    // A null likeString becomes a null pattern, which matches every Local user; "j*" would match
    // both "john" and "JANE".
    return list( _hmUsers, LOCAL_DOMAIN, new String[] { likeString }, 0 );
  }

  public ArrayList getExternalDsUsers( String sDomain,
                                       String[] asAttributes,
                                       long lMaxResults )
    throws RemoteException,
    DirectoryException
  {
    return list( _hmUsers, sDomain, null, lMaxResults );
  }

  public ArrayList getExternalDsUsers( String sDomain )
    throws RemoteException,
    DirectoryException
  {
    return list( _hmUsers, sDomain, null, 0 );
  }

  public ArrayList getExternalDsGroups( String sDomain,
                                        String[] asAttributes,
                                        long lMaxResults )
    throws RemoteException,
    DirectoryException
  {
    return list( _hmGroups, sDomain, null, lMaxResults );
  }

  public ArrayList getExternalDsGroups( String sDomain )
    throws RemoteException,
    DirectoryException
  {
    return list( _hmGroups, sDomain, null, 0 );
  }

  /*
   * Every user or group this admin knows came from the directory and has an
   * account, so the "without accounts" listings are empty.
   */

  public ArrayList getExternalDsUsersWithoutLdapAccounts( String sDomain,
                                                          String[] asAttributes,
                                                          long lMaxResults )
    throws RemoteException,
    DirectoryException
  {
    return new ArrayList();
  }

  public ArrayList getExternalDsUsersWithoutLdapAccounts( String sDomain )
    throws RemoteException,
    DirectoryException
  {
    return new ArrayList();
  }

  public ArrayList getExternalUsers( String sDomain,
                                     String[] asAttributes,
                                     String[] asPatterns,
                                     long lMaxResults )
    throws RemoteException,
    DirectoryException
  {
    return list( _hmUsers, sDomain, asPatterns, lMaxResults );
  }

  public ArrayList getExternalUsers( String sDomain,
                                     String[] asPatterns )
    throws RemoteException,
    DirectoryException
  {
    return list( _hmUsers, sDomain, asPatterns, 0 );
  }

  public ArrayList getExternalUsersWithoutDsAccounts( String sDomain,
                                                      String[] asAttributes,
                                                      String[] asPatterns,
                                                      long lMaxResults )
    throws RemoteException,
    DirectoryException
  {
    return new ArrayList();
  }

  public ArrayList getExternalUsersWithoutDsAccounts( String sDomain,
                                                      String[] asPatterns )
    throws RemoteException,
    DirectoryException
  {
    return new ArrayList();
  }

  public ArrayList getExternalGroups( String sDomain,
                                      String[] asAttributes,
                                      String[] asPatterns,
                                      long lMaxResults )
    throws RemoteException,
    DirectoryException
  {
    return list( _hmGroups, sDomain, asPatterns, lMaxResults );
  }

  public ArrayList getExternalGroups( String sDomain,
                                      String[] asPatterns )
    throws RemoteException,
    DirectoryException
  {
    return list( _hmGroups, sDomain, asPatterns, 0 );
  }

  public ArrayList getExternalGroupsWithoutDsAccounts( String sDomain,
                                                       String[] asAttributes,
                                                       String[] asPatterns,
                                                       long lMaxResults )
    throws RemoteException,
    DirectoryException
  {
    return new ArrayList();
  }

  public ArrayList getExternalGroupsWithoutDsAccounts( String sDomain,
                                                       String[] asPatterns )
    throws RemoteException,
    DirectoryException
  {
    return new ArrayList();
  }

  public void synchronize( String sDomain,
                           String sUser )
    throws RemoteException,
    DirectoryException
  {
    sync( sDomain, new String[] { sUser }, USER );
  }

  public void synchronize( String sDomain,
                           String[] asUsers )
    throws RemoteException,
    DirectoryException
  {
    sync( sDomain, asUsers, USER );
  }

  public synchronized void synchronizeAll( String sDomain )
    throws RemoteException,
    DirectoryException
  {
    // Synchronizes the whole domain with the current operator handle, but nothing is recorded in
    // either registry, so the listings do not show what this brings in.
    getServer( sDomain ).synchronize( sDomain, _hOperator );
  }

  /**
   * Synchronizes the user under its new alias and moves the known user whose
   * remote DN was sOldDN to the new alias and DN.
   */
  public synchronized void changeUserDistinguishedName( String sDomain,
                                                        String sNewAlias,
                                                        String sOldDN,
                                                        String sNewDN )
    throws RemoteException,
    DirectoryException
  {
    // Checked and synchronized before the registry is touched, so a null alias or a failed
    // synchronize leaves the known users as they were.
    checkId( sNewAlias );
    getServer( sDomain ).synchronize( sDomain, sNewAlias, USER );
    Map mUsers = (Map) _hmUsers.get( sDomain );
    if ( mUsers != null && sOldDN != null )
    {
      Iterator it = mUsers.values().iterator();
      while ( it.hasNext() )
      {
        // Case is ignored when matching the old DN, and every entry with that DN is removed, not
        // just the first; an entry with no remote_DN value never matches, because equalsIgnoreCase
        // returns false for null.
        if ( sOldDN.equalsIgnoreCase( (String) ( (Map) it.next() ).get( "remote_DN" ) ) )
        {
          it.remove();
        }
      }
    }
    // Registered last, so the renamed user moves to the end of the domain's listing order.
    register( _hmUsers, sDomain, sNewAlias, sNewDN, USER );
  }

  public void addUsers( String sDomain,
                        String[] asExternalUsers,
                        boolean bMapAttributeValues )
    throws RemoteException,
    DirectoryException
  {
    sync( sDomain, asExternalUsers, USER );
  }

  /**
   * Converts each user in turn and returns the info of the converted users.
   */
  public synchronized ArrayList convertUsersToExternal( String sTargetDomain,
                                                        String sTargetLocator,
                                                        String sSourceDomain,
                                                        String[] asInternalUsers )
    throws RemoteException,
    DirectoryException
  {
    ArrayList alConverted = new ArrayList();
    // A null array gives an empty result. If one conversion throws, the users converted before it
    // stay converted and no list is returned.
    for ( int i = 0; asInternalUsers != null && i < asInternalUsers.length; i++ )
    {
      convertUserToExternal( sTargetDomain, sTargetLocator, sSourceDomain, asInternalUsers[i] );
      // The target domain's map exists here because convertUserToExternal has just registered the
      // user in it; the info is copied so callers cannot change the registry through the result.
      alConverted.add( new HashMap(
        (Map) ( (Map) _hmUsers.get( sTargetDomain ) ).get( asInternalUsers[i] ) ) );
    }
    return alConverted;
  }

  /**
   * Synchronizes the user from the external target domain, where
   * sTargetLocator is its remote DN, and moves it there from the source
   * domain.
   */
  public synchronized void convertUserToExternal( String sTargetDomain,
                                                  String sTargetLocator,
                                                  String sSourceDomain,
                                                  String sInternalUser )
    throws RemoteException,
    DirectoryException
  {
    // getDomainsExternal reads the common config, so only domain names listed there are accepted
    // as targets.
    if ( !Arrays.asList( getDomainsExternal() ).contains( sTargetDomain ) )
    {
      throw DirectoryKeyedException.makeKeyedException( "NOT_EXTERNAL_DOMAIN", sTargetDomain, "" );
    }
    checkId( sInternalUser );
    // The server synchronize comes before the registry move, so a failure leaves the user recorded
    // in its source domain.
    getServer( sTargetDomain ).synchronize( sTargetDomain, sInternalUser, USER );
    unregister( _hmUsers, sSourceDomain, sInternalUser );
    // sTargetLocator is stored as the remote DN only when non-null; a null locator keeps whatever
    // DN an earlier record of that user in the target domain had.
    register( _hmUsers, sTargetDomain, sInternalUser, sTargetLocator, USER );
  }

  /**
   * Moves the user from the external source domain to the internal target
   * domain under the target name.
   */
  public synchronized void convertUserToInternal( String sTargetDomain,
                                                  String sTargetName,
                                                  String sTargetPswd,
                                                  String sSourceDomain,
                                                  String sExternalUser )
    throws RemoteException,
    DirectoryException
  {
    if ( !LOCAL_DOMAIN.equals( sTargetDomain ) )
    {
      throw DirectoryKeyedException.makeKeyedException( "NOT_INTERNAL_DOMAIN", sTargetDomain, "" );
    }
    checkId( sTargetName );
    // No server is contacted for an internal conversion; only the records move, removed under the
    // external id and added under sTargetName.
    unregister( _hmUsers, sSourceDomain, sExternalUser );
    // A null DN means an existing Local record of that name keeps its remote DN, and a new one
    // gets none set here.
    register( _hmUsers, sTargetDomain, sTargetName, null, USER );
  }

  public void addGroups( String sDomain,
                         String[] asExternalGroups,
                         boolean bAddUsers,
                         boolean bAddStorage )
    throws RemoteException,
    DirectoryException
  {
    // Groups are synchronized and recorded exactly as users are, only into the groups registry.
    sync( sDomain, asExternalGroups, GROUP );
  }

  public void synchronizeGroup( String sDomain,
                                String sGroup )
    throws RemoteException,
    DirectoryException
  {
    sync( sDomain, new String[] { sGroup }, GROUP );
  }

  public void synchronizeGroups( String sDomain,
                                 String[] asGroups,
                                 boolean bFullSync )
    throws RemoteException,
    DirectoryException
  {
    sync( sDomain, asGroups, GROUP );
  }

  /**
   * Synchronizes again every group of the domain known to this admin.
   */
  public synchronized void synchronizeGroupsAll( String sDomain,
                                                 boolean bFullSync )
    throws RemoteException,
    DirectoryException
  {
    Map mGroups = (Map) _hmGroups.get( sDomain );
    if ( mGroups != null )
    {
      // The keys are copied into an array first because sync calls register on this same map while
      // the loop runs. Only groups already recorded by this admin are resynchronized; an unknown
      // domain does nothing.
      sync( sDomain, (String[]) mGroups.keySet().toArray( new String[0] ), GROUP );
    }
  }

  public DirectoryServiceAdminUnique getUniqueAdminService( String sDomain )
    throws RemoteException,
    DirectoryException
  {
    return new DirectoryServiceAdminUniqueImpl();
  }

  /**
   * Closes the directory servers made by this admin.
   */
  public synchronized void close()
    throws RemoteException,
    DirectoryException
  {
    // Each cached server is closed in turn; if one close throws, the rest stay open and the cache
    // is not cleared.
    Iterator it = _hmServers.values().iterator();
    while ( it.hasNext() )
    {
      ( (DirectoryServer) it.next() ).close();
    }
    // Clearing makes the next getServer call create fresh servers, so the admin can still be used
    // after close.
    _hmServers.clear();
  }

  public synchronized void setOperatorHandle( DSHandle hOperator )
    throws RemoteException,
    DirectoryException
  {
    _hOperator = hOperator;
  }

  /**
   * Returns the directory server of the domain, making it on first use.
   */
  private DirectoryServer getServer( String sDomain )
    throws DirectoryException
  {
    DirectoryServer dsServer = (DirectoryServer) _hmServers.get( sDomain );
    // Created at most once per domain and then reused, including one first made by testConnection;
    // if createServer throws, nothing is cached and the next call tries again. Every caller
    // already holds this object's lock.
    if ( dsServer == null )
    {
      dsServer = DirectoryFactory.createServer( sDomain );
      _hmServers.put( sDomain, dsServer );
    }
    return dsServer;
  }

  /**
   * Synchronizes each id as the given type and records it as known.
   */
  private synchronized void sync( String sDomain, String[] asIds, String sType )
    throws DirectoryException
  {
    // A null id array is a no-op, while a null element inside it is rejected by checkId.
    if ( asIds == null )
    {
      return;
    }
    DirectoryServer dsServer = getServer( sDomain );
    for ( int i = 0; i < asIds.length; i++ )
    {
      // Each id is synchronized and recorded before the next is checked, so a failure at index 2
      // of 5 leaves ids 0 and 1 recorded and the rest untouched.
      checkId( asIds[i] );
      dsServer.synchronize( sDomain, asIds[i], sType );
      register( sType.equals( USER ) ? _hmUsers : _hmGroups, sDomain, asIds[i], null, sType );
    }
  }

  private static void checkId( String sId )
    throws DirectoryException
  {
    if ( sId == null )
    {
      throw DirectoryKeyedException.makeKeyedException( "NO_PRINCIPAL_ID", "", "" );
    }
  }

  /**
   * Records an id as known in the domain; a non-null sRemoteDN replaces its
   * remote DN.
   */
  private static void register( HashMap hmRegistry, String sDomain, String sId,
                                String sRemoteDN, String sType )
  {
    Map mEntries = (Map) hmRegistry.get( sDomain );
    if ( mEntries == null )
    {
      // LinkedHashMap keeps ids in the order they were first registered, which is the order list
      // returns them in; registering an existing id again keeps its place.
      mEntries = new LinkedHashMap();
      hmRegistry.put( sDomain, mEntries );
    }
    HashMap hmInfo = (HashMap) mEntries.get( sId );
    if ( hmInfo == null )
    {
      // A new record starts with every standard info key mapped to the empty string; domain and
      // the id, as username for users or title for groups, then overwrite theirs.
      String[] asKeys = sType.equals( USER ) ? STANDARD_USER_INFO_KEYS : STANDARD_GROUP_INFO_KEYS;
      hmInfo = new HashMap();
      for ( int i = 0; i < asKeys.length; i++ )
      {
        hmInfo.put( asKeys[i], "" );
      }
      hmInfo.put( "domain", sDomain );
      hmInfo.put( sType.equals( USER ) ? "username" : "title", sId );
      mEntries.put( sId, hmInfo );
    }
    // Only a non-null DN overwrites, so plain synchronize calls never erase a DN set by a
    // conversion or rename.
    if ( sRemoteDN != null )
    {
      hmInfo.put( "remote_DN", sRemoteDN );
    }
  }

  private static void unregister( HashMap hmRegistry, String sDomain, String sId )
  {
    // An unknown domain or id is ignored.
    Map mEntries = (Map) hmRegistry.get( sDomain );
    if ( mEntries != null )
    {
      mEntries.remove( sId );
    }
  }

  /**
   * Lists copies of the info of the known ids of the domain that match one
   * of the patterns ('*' matches any run of characters, case ignored; no
   * patterns or a null pattern match all), at most lMaxResults if positive.
   */
  private synchronized ArrayList list( HashMap hmRegistry, String sDomain,
                                       String[] asPatterns, long lMaxResults )
  {
    ArrayList alResult = new ArrayList();
    Map mEntries = (Map) hmRegistry.get( sDomain );
    if ( mEntries == null )
    {
      return alResult;
    }
    Iterator it = mEntries.entrySet().iterator();
    // The limit is tested before each entry: with lMaxResults 2 and five matching ids, only the
    // first two in registration order are returned, while 0 or a negative value returns all.
    while ( it.hasNext() && ( lMaxResults <= 0 || alResult.size() < lMaxResults ) )
    {
      Map.Entry me = (Map.Entry) it.next();
      if ( matches( (String) me.getKey(), asPatterns ) )
      {
        // Copies the info map so changes by the caller do not reach the registry.
        alResult.add( new HashMap( (Map) me.getValue() ) );
      }
    }
    return alResult;
  }

  private static boolean matches( String sId, String[] asPatterns )
  {
    if ( asPatterns == null || asPatterns.length == 0 )
    {
      return true;
    }
    for ( int i = 0; i < asPatterns.length; i++ )
    {
      // A null pattern anywhere in the array matches at once, even if earlier patterns failed.
      if ( asPatterns[i] == null )
      {
        return true;
      }
      // The -1 limit keeps empty leading and trailing parts, so a leading or trailing '*' still
      // yields ".*"; for example "*son" splits to {"", "son"} and becomes \Q\E.*\Qson\E, matching
      // "Johnson" and "SON".
      String[] asParts = asPatterns[i].split( "\\*", -1 );
      StringBuffer sbRegex = new StringBuffer();
      for ( int j = 0; j < asParts.length; j++ )
      {
        if ( j > 0 )
        {
          sbRegex.append( ".*" );
        }
        // Quoting makes every other character literal, so "a.b" matches only "a.b", not "axb".
        sbRegex.append( Pattern.quote( asParts[j] ) );
      }
      // matches() needs the whole id to fit, so "jo" does not match "john"; a pattern with no '*'
      // is a case-insensitive exact compare.
      if ( Pattern.compile( sbRegex.toString(), Pattern.CASE_INSENSITIVE ).matcher( sId ).matches() )
      {
        return true;
      }
    }
    return false;
  }
}
