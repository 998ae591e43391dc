package com.cymelia.docushare.directory;

import java.rmi.Remote;

/**
 * The DirectoryServiceAdminUnique is a remote interface that is used to perform
 * admin functionality on a domain. A DirectoryServiceAdminUnique object is
 * obtained by calling DirectoryServiceAdmin.getUniqueAdminService( sDomain ).
 */
public interface DirectoryServiceAdminUnique
  extends Remote
{
}
