package jp.co.beltelio.docushare.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs submitted tasks on a bounded pool of daemon worker threads that are created on demand and
 * exit after staying idle. addTask queues a task and, when no worker is waiting, starts a new
 * worker or, once the pool is full, runs the task on its own daemon thread. Workers share the
 * queue, the waiting count and the terminated flag, all read and written under the manager's lock.
 */
public final class TaskManager {
    private final int maxThreads;
    private final long timeout;
    private final List pendingTasks;
    private final List threads;
    private int numWaiting;
    private boolean terminated;

    public TaskManager(final int maxThreads,
                       final long timeout) {
        // Values are raised to minimums: maxThreads 1 becomes 2, and a timeout of 500 becomes 1000
        // ms.
        this.maxThreads = Math.max(maxThreads, 2);  // fail safe
        this.timeout = Math.max(timeout, 1000L);    // fail safe
        pendingTasks = new ArrayList();
        threads = new ArrayList();
        numWaiting = 0;
        terminated = false;
    }

    public synchronized void addTask(final Task task) {
        if (terminated) {
            return;
        }
        pendingTasks.add(task);
        // Waiting workers are woken by notifyAll below, so a new thread is needed only when none
        // is idle.
        if (numWaiting <= 0) {
            if (threads.size() < maxThreads) {
                Thread t = new TaskThread(this);
                threads.add(t);
                t.start();
            } else {
                // run directly, so the task must not stay queued as well
                pendingTasks.remove(pendingTasks.size() - 1);
                Thread t = new Thread(task, "one time task");
                t.setDaemon(true);
                t.start();
            }
        }
        notifyAll();
    }

    /**
     * Interrupts every worker so its wait ends with InterruptedException; tasks still queued are
     * not run, and later addTask calls are ignored.
     */
    public synchronized void shutdown() {
        terminated = true;
        for (Iterator it = threads.iterator(); it.hasNext();) {
            Thread t = (Thread)it.next();
            t.interrupt();
        }
        threads.clear();
    }

    public interface Task extends Runnable {}

    private static class TaskThread extends Thread {
        private final TaskManager manager;
        public TaskThread(final TaskManager manager) {
            super("task");
            this.manager = manager;
            setDaemon(true);
        }
        public void run() {
            try {
                for (;;) {
                    Task task;
                    synchronized (manager) {
                        if (manager.terminated) {
                            break;
                        }
                        // numWaiting counts workers inside this block, so addTask knows whether an
                        // idle one can take the task.
                        manager.numWaiting++;
                        try {
                            if (manager.pendingTasks.isEmpty()) {
                                // Waits up to timeout ms; a worker still idle then exits.
                                manager.wait(manager.timeout);
                            }
                        } finally {
                            manager.numWaiting--;
                        }

                        // An empty queue after the wait, whether from a timeout or because another
                        // woken worker took the task, makes this worker leave the pool.
                        if (manager.pendingTasks.isEmpty()) {
                            manager.threads.remove(this);
                            break;
                        }
                        if (manager.terminated) {
                            break;
                        }
                        task = (Task)manager.pendingTasks.remove(0);
                    }

                    // Exceptions from a task are swallowed so the worker keeps serving the queue.
                    try {
                        task.run();
                    } catch (Throwable ignore) {
                    }
                }
            } catch (InterruptedException ex) {
            }
        }
    }
}
