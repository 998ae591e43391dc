/*
 * Declares a remote contract for working with search indexes that are named by a string. Callers
 * use it to add or remove items by handle, create, reset, delete and optimize an index, and run a
 * whole-index reindex that can be polled, stopped and closed by name. Every method here throws
 * both DSException and RemoteException, so a caller must handle errors from the index itself as
 * well as failures of the remote call.
 */
package com.cymelia.docushare.index;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSReindexAllStatus;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Vector;

/**
 * This is the DocuShare Index Server interface.
 * The index server allows for indexing helper objects to allow them to be
 * used remotely.  These objects include Indexing thread objects and
 * object repositories.
 *
 */
public interface IndexServer extends Remote {


    public void index(
        String indexName,
        Vector handles,
        Locale locale,
        Object itemIndexRepository) throws DSException, RemoteException;

    /**
     * This overload adds a boxed Boolean block flag to the four-argument form, so a caller may
     * pass null as well as true or false.
     */
    public void index(
        String indexName,
        Vector handles,
        Locale locale,
        Object itemIndexRepository,
        Boolean block) throws DSException, RemoteException;

    public void delete(
        String indexName,
        Vector handles,
        Locale locale,
        Object itemIndexRepository) throws DSException, RemoteException;

    /**
     * This asks by MIME type string rather than by handle, so it can be called before any item
     * exists.
     */
    public boolean canIndex(
        String indexName,
        String mimeType,
        Object itemIndexRepository) throws DSException, RemoteException;

    public void init(
        String indexName,
        Object props) throws DSException, RemoteException;

    public void resetIndex(
        String indexName,
        Object itemIndexRepository) throws DSException, RemoteException;

    public void createIndex(
        String indexName,
        Object itemIndexRepository) throws DSException, RemoteException;

    public void deleteIndex(
        String indexName,
        Object itemIndexRepository) throws DSException, RemoteException;

    public void optimizeIndex(
        String indexName,
        Object itemIndexRepository) throws DSException, RemoteException;

    public void reindexAll(String indexName)
        throws DSException, RemoteException;

    public void reindexAll(String indexName, int threadCount)
        throws DSException, RemoteException;

    /**
     * The reindexAll overloads go from the index name alone to a thread count and then to a
     * repository object.
     */
    public void reindexAll(
        String indexName,
        int threadCount,
        Object itemIndexRepository)
        throws DSException, RemoteException;

    /**
     * The status, stop and close calls take only the index name, so a reindex run is identified by
     * its index alone.
     */
    public DSReindexAllStatus getReindexAllStatus(String indexName)
        throws DSException, RemoteException;

    public void stopReindexAll(String indexName)
        throws DSException, RemoteException;

    public void closeReindexAll(String indexName)
        throws DSException, RemoteException;

    /**
     * The command and its arguments are passed as a plain String and an Object, so this interface
     * does not fix what a command accepts.
     */
    public void execute(
        String indexName,
        String command,
        Object args,
        Object itemIndexRepository) throws DSException, RemoteException;

    public IndexStats getIndexStats(String indexName)
        throws DSException, RemoteException;

    public int redoUpdateSummary(String indexName, Vector handles)
        throws DSException, RemoteException;

    public boolean pingSearchEngine(String indexName)
        throws DSException, RemoteException;

    public FulltextIndexStats getIndexServerStats(String indexName)
        throws DSException, RemoteException;

    /**
     * Returns the index locale.  This may be called remotely.
     *
     * @return  the locale.
     * @exception DSException Base class exception.
     */
    public String getIndexLocale() throws DSException, RemoteException;

}
