package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.db.DbResultIterator;

import java.util.HashMap;
import java.util.Map;

/**
 * The server side of a session.
 */
public class BackendSessionImpl
{
    /**
     * Search results kept for later pages, by key, until no client holds them.
     */
    private static final Map<Integer, DbResultIterator> searchResults = new HashMap<Integer, DbResultIterator>();

    public static void removeSearchResult(int key)
    {
        synchronized (searchResults) {
            searchResults.remove(Integer.valueOf(key));
        }
    }
}
