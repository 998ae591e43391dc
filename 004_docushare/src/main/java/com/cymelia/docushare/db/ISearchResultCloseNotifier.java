package com.cymelia.docushare.db;

import java.rmi.Remote;

/**
 *  define the interface for a class that remotely notifies the 
 *  backend that a search results can be closed up.
 */

public interface ISearchResultCloseNotifier extends Remote {}
