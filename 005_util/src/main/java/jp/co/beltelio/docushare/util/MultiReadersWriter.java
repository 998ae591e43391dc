package jp.co.beltelio.docushare.util;

import java.util.HashMap;
import java.util.Map;

/**
 *  This class provides multi-readers single writer capability for given key
 *  in multiple thread.
 */
public class MultiReadersWriter {
	/**
	 * Maps each locked key to a one-element counter: n > 0 means n readers, and -1 means one
	 * writer. A key is removed when its last lock is released, so the map holds only keys that are
	 * locked.
	 */
	private final Map lockedKeys;
	
	public MultiReadersWriter() {
		lockedKeys = new HashMap();
	}

    /**
     * Acquires a read lock for the key.
     * If the key is already locked for write,
     * wait until write unlock occurs.
     *
     * @throws RuntimeException if thread is interrupted while waiting.
     */
    public synchronized void readLock(String key) {
        try {
            int[] lockCount;
            // Readers wait only while a writer holds the key. A waiting writer does not block new
            // readers, so continuous reads can keep a writer waiting.
            while ((lockCount = (int[]) lockedKeys.get(key)) != null &&
                    lockCount[0] < 0) {
                wait();
            }
			if (lockCount != null)
				lockCount[0]++;
			else
				lockedKeys.put(key, new int[] { 1 });
			notifyAll();
        } catch (InterruptedException ie) {
            throw new RuntimeException("read lock interrupted in thread");
        }
    }
    
    /**
     * Releases a read lock for the key.
     */
    public synchronized void readUnlock(String key) {
        int[] lockCount = (int[]) lockedKeys.get(key);
		if (lockCount != null) {
			if (lockCount[0] > 1) {
				lockCount[0]--;
			} else {
				// The last reader removes the key so that writers, which wait for the key to be
				// absent, can proceed.
				lockedKeys.remove(key);
			}
		}
        notifyAll();
    }
    
    /**
     * Acquires a write lock for the key.
     * If the key is already locked for read or write,
     * wait until unlock occurs.
     *
     * @throws RuntimeException if thread is interrupted while waiting.
     */
    public synchronized void writeLock(String key) {
        try {
            while (lockedKeys.containsKey(key)) {
                wait();
            }
            lockedKeys.put(key, new int[] { -1 });
            notifyAll();
        } catch (InterruptedException ie) {
            throw new RuntimeException("write lock interrupted in thread");
        }
	}
	
    /**
     * Releases a write lock for the key.
     */
    public synchronized void writeUnlock(String key) {
		// Drops the key whatever lock it holds, so it must only be paired with the writeLock of
		// the same thread.
		lockedKeys.remove(key);
        notifyAll();
	}
}
