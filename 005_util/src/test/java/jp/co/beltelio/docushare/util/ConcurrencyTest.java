/*
 * Tests three helpers: MultiReadersWriter's per-key locks, TaskManager's worker threads and
 * WeakHashSet. Each test waits by sleeping or by polling with an upper bound, and it asserts state
 * only after those waits.
 */
package jp.co.beltelio.docushare.util;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class ConcurrencyTest {

    @Test
    public void readersShareAKeyAndAWriterWaitsForThem() throws Exception {
        final MultiReadersWriter locks = new MultiReadersWriter();
        // The main thread holds two read locks on k. The write lock it takes on other does not
        // stop the writer thread from later getting k, so locks on different keys do not block
        // each other.
        locks.readLock("k");
        locks.readLock("k");
        locks.writeLock("other");
        final AtomicBoolean written = new AtomicBoolean();
        Thread writer = new Thread() {
            public void run() {
                locks.writeLock("k");
                written.set(true);
                locks.writeUnlock("k");
            }
        };
        writer.start();
        Thread.sleep(200);
        assertFalse(written.get());
        // Releasing one of the two reads is not enough: the writer stays blocked until the last
        // read on k is released.
        locks.readUnlock("k");
        Thread.sleep(100);
        assertFalse(written.get());
        locks.readUnlock("k");
        writer.join(5000);
        assertTrue(written.get());
    }

    @Test
    public void taskManagerRunsTasksAndIdleWorkersExit() throws Exception {
        // Five tasks each count the latch down once, so await returns true only after all five
        // have run.
        TaskManager manager = new TaskManager(2, 1000L);
        final CountDownLatch done = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            manager.addTask(new TaskManager.Task() {
                public void run() {
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // with nothing queued, the workers leave once the time-out passes
        long deadline = System.currentTimeMillis() + 10000L;
        // With nothing left to do, the loop polls every 100 ms for up to ten seconds until no
        // worker threads remain.
        while (countTaskThreads() > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals(0, countTaskThreads());
        manager.shutdown();
    }

    /**
     * Counts live threads named "task", the name these tests expect TaskManager to give its
     * workers. Any other thread with that name would also be counted.
     */
    static int countTaskThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("task") && t.isAlive()) n++;
        }
        return n;
    }

    @Test
    public void weakHashSetDropsUnreferencedEntries() throws Exception {
        WeakHashSet set = new WeakHashSet();
        Object kept = new Object();
        assertTrue(set.add(kept));
        // Adding the same object a second time returns false.
        assertFalse(set.add(kept));
        set.add(new Object());
        // The unreferenced object goes only when the collector runs, so the loop calls System.gc
        // up to 50 times, 20 ms apart, until the set shrinks to one.
        for (int i = 0; i < 50 && set.size() > 1; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertEquals(1, set.size());
        assertTrue(set.contains(kept));
    }
}
