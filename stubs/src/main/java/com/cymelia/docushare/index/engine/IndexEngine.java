package com.cymelia.docushare.index.engine;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSReindexAllStatus;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.index.FulltextIndexStats;
import com.cymelia.docushare.index.IndexServer;
import com.cymelia.docushare.index.IndexStats;
import com.cymelia.docushare.index.IndexingThreadStats;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * STAND-IN for the full-text index and search engine behind the services "IndexServer" and
 * "FulltextIndexServer". It keeps, per index, the words of each document it is given: the title
 * and the text of its files (plain text, HTML, PDF), read from the object server with the
 * server's own credential.
 */
public class IndexEngine extends UnicastRemoteObject implements IndexServer
{
    private final Map<String, Map<DSHandle, Set<String>>> indexes = new HashMap<String, Map<DSHandle, Set<String>>>();
    private final Map<String, IndexingThreadStats> reindexing = new HashMap<String, IndexingThreadStats>();
    private int indexed = 0;
    private int failed = 0;
    private DSSession session = null;

    public IndexEngine() throws RemoteException
    {
    }

    private synchronized DSSession session() throws DSException
    {
        if (session == null) {
            try {
                DSService server = (DSService)DSConnect.connect("DSServer", 1);
                session = DSFactory.createServer(DSConnect.getHost(), DSConnect.getPort())
                    .createSession(server.getCredential("DSServer"));
            } catch (Exception e) {
                throw new DSException(28, "Can't reach the object server", e);
            }
        }
        return session;
    }

    private synchronized Map<DSHandle, Set<String>> index(String indexName)
    {
        Map<DSHandle, Set<String>> index = indexes.get(indexName);
        if (index == null) indexes.put(indexName, index = new HashMap<DSHandle, Set<String>>());
        return index;
    }

    public boolean canIndex(String indexName, String mimeType, Object itemIndexRepository)
    {
        return mimeType != null && (mimeType.startsWith("text/") || mimeType.equals("application/pdf"));
    }

    public void index(String indexName, Vector handles, Locale locale, Object itemIndexRepository) throws DSException
    {
        index(indexName, handles, locale, itemIndexRepository, Boolean.TRUE);
    }

    /**
     * Reads and indexes each handle (DSHandle or its string); one that can't be read counts as a
     * failure and is left out.
     */
    public void index(String indexName, Vector handles, Locale locale, Object itemIndexRepository, Boolean block)
        throws DSException
    {
        for (Object h : handles) {
            DSHandle handle = h instanceof DSHandle ? (DSHandle)h : new DSHandle(h.toString());
            try {
                Set<String> words = words(session().getObject(handle, new DSSelectSet("title")));
                synchronized (this) {
                    index(indexName).put(handle, words);
                    indexed++;
                }
            } catch (Exception e) {
                synchronized (this) {
                    failed++;
                }
            }
        }
    }

    /**
     * The words of the object's title and of its files' text, in lower case.
     */
    private Set<String> words(DSObject object) throws DSException, IOException
    {
        StringBuilder text = new StringBuilder(String.valueOf(object.getTitle()));
        if (object instanceof DSDocument) {
            DSContentElement[] files = ((DSDocument)object).getContentElements();
            for (int i = 0; i < files.length; i++) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                files[i].open();
                byte[] b = new byte[8192];
                for (int n; (n = files[i].read(b, 0, b.length)) != -1; ) out.write(b, 0, n);
                files[i].close(false);
                String name = files[i].getPreferredFileName().toLowerCase(Locale.ENGLISH);
                if (name.endsWith(".pdf")) {
                    try (PDDocument pdf = PDDocument.load(out.toByteArray())) {
                        text.append(' ').append(new PDFTextStripper().getText(pdf));
                    }
                } else {
                    text.append(' ').append(new String(out.toByteArray(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", " "));
                }
            }
        }
        Set<String> words = new HashSet<String>();
        for (String w : text.toString().toLowerCase(Locale.ENGLISH).split("[^\\p{L}\\p{N}]+")) {
            if (w.length() > 0) words.add(w);
        }
        return words;
    }

    public synchronized void delete(String indexName, Vector handles, Locale locale, Object itemIndexRepository)
    {
        for (Object h : handles) index(indexName).remove(h instanceof DSHandle ? h : new DSHandle(h.toString()));
    }

    public void init(String indexName, Object props)
    {
        index(indexName);
    }

    public synchronized void resetIndex(String indexName, Object itemIndexRepository)
    {
        index(indexName).clear();
    }

    public void createIndex(String indexName, Object itemIndexRepository)
    {
        index(indexName);
    }

    public synchronized void deleteIndex(String indexName, Object itemIndexRepository)
    {
        indexes.remove(indexName);
    }

    /**
     * The words are kept in sets already; there is nothing to compact.
     */
    public void optimizeIndex(String indexName, Object itemIndexRepository)
    {
        index(indexName);
    }

    public void reindexAll(String indexName) throws DSException
    {
        reindexAll(indexName, 1, null);
    }

    public void reindexAll(String indexName, int threadCount) throws DSException
    {
        reindexAll(indexName, threadCount, null);
    }

    /**
     * Indexes every document again, on a thread of its own; its progress is read with
     * getReindexAllStatus.
     */
    public void reindexAll(final String indexName, int threadCount, Object itemIndexRepository) throws DSException
    {
        final IndexingThreadStats stats = new IndexingThreadStats(new Date());
        stats.setState(IndexingThreadStats.RUNNING);
        synchronized (this) {
            reindexing.put(indexName, stats);
        }
        final DSSession s = session();
        Thread t = new Thread("reindex " + indexName) {
            public void run() {
                try {
                    resetIndex(indexName, null);
                    DSObjectIterator docs = s.instances("Document", DSSelectSet.NO_PROPERTIES, null, null);
                    Vector batch = new Vector();
                    while (docs.hasNext() && stats.getState() == IndexingThreadStats.RUNNING) {
                        batch.clear();
                        batch.add(docs.nextObject().getHandle());
                        index(indexName, batch, Locale.ENGLISH, null, Boolean.TRUE);
                        stats.setObjectsCount(stats.getObjectsCount() + 1);
                    }
                    if (stats.getState() == IndexingThreadStats.RUNNING) stats.setState(IndexingThreadStats.DONE);
                } catch (Exception e) {
                    stats.addErrorMessage(e.getMessage());
                    stats.setState(IndexingThreadStats.STOPPED);
                }
                stats.setEndDate(new Date());
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public synchronized DSReindexAllStatus getReindexAllStatus(String indexName)
    {
        IndexingThreadStats stats = reindexing.get(indexName);
        return new DSReindexAllStatus(stats == null ? IndexingThreadStats.READY : stats.getState());
    }

    public synchronized void stopReindexAll(String indexName)
    {
        IndexingThreadStats stats = reindexing.get(indexName);
        if (stats != null && stats.getState() == IndexingThreadStats.RUNNING) stats.setState(IndexingThreadStats.STOPPED);
    }

    public synchronized void closeReindexAll(String indexName)
    {
        reindexing.remove(indexName);
    }

    /**
     * Commands: "reindex" indexes the handles (a Vector) given as args.
     */
    public void execute(String indexName, String command, Object args, Object itemIndexRepository)
        throws DSException
    {
        if (!"reindex".equals(command)) throw new DSException(6, "Unknown index command: " + command);
        index(indexName, (Vector)args, Locale.ENGLISH, itemIndexRepository, Boolean.TRUE);
    }

    public synchronized IndexStats getIndexStats(String indexName)
    {
        return new IndexStats(indexName, index(indexName).size());
    }

    public int redoUpdateSummary(String indexName, Vector handles) throws DSException
    {
        index(indexName, handles, Locale.ENGLISH, null, Boolean.TRUE);
        return handles.size();
    }

    public boolean pingSearchEngine(String indexName)
    {
        return true;
    }

    public synchronized FulltextIndexStats getIndexServerStats(String indexName)
    {
        Set<String> terms = new HashSet<String>();
        for (Set<String> words : index(indexName).values()) terms.addAll(words);
        return new FulltextIndexStats(indexed, failed, terms.size());
    }

    public String getIndexLocale()
    {
        return "en";
    }
}
