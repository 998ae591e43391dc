/*
 * Background thread that, on each wake-up, locks the parent's pool, removes unallocated
 * connections that fail validation, tops the pool up to minPoolSize with new connections, and then
 * removes aged idle connections while the pool stays above that minimum. Settings come from the
 * constructor and can be replaced through setPoolManagerConfig; the loop reads them on every pass.
 * The thread loops only while okayToRun and enablePoolManagement are both true, and tests them
 * only after a full sleep and pass.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;

import java.sql.Connection;
import java.util.ArrayList;

/**
 *  Runs in the background and checks the pool for idle connections to drop;
 *  also, makes sure the pool size is at the set level. 
 */
class ConnectionPoolManager extends Thread {

    // back pointer to the factory
    private DatabaseJDBC parent = null;
    
    // pool settings, set in {@link #setPoolManagerConfig}.
    private boolean enablePoolManagement;
    /**
     * Pool size the manager aims for, both when adding connections and when dropping idle ones.
     */
    private int minPoolSize;
    /**
     * Pause between passes, in seconds; multiplied by 1000 for the sleep call.
     */
    private int poolCheckFrequency;
    /**
     * Age in seconds after which an unallocated, valid connection becomes a removal candidate.
     */
    private int deactivateInactiveAfter;    

    /**
     * use this boolean to determine when to pause the thread.
     */
    private boolean okayToRun = true;

    /**
     * 
     * setup this manager
     */
    public ConnectionPoolManager(DatabaseJDBC parent, 
                                    boolean enablePoolManagement, 
                                    int minPoolSize, 
                                    int poolCheckFrequency, 
                                    int deactivateInactiveAfter) {
        this.parent = parent;
        setPoolManagerConfig(enablePoolManagement, minPoolSize, poolCheckFrequency, deactivateInactiveAfter);
    }

    /**
     * 
     * updates the pool settings.
     */
    public void setPoolManagerConfig(boolean enablePoolManagement, 
                                        int minPoolSize, 
                                        int poolCheckFrequency, 
                                        int deactivateInactiveAfter) {
        this.enablePoolManagement = enablePoolManagement;
        this.minPoolSize = minPoolSize;
        this.poolCheckFrequency = poolCheckFrequency;
        this.deactivateInactiveAfter = deactivateInactiveAfter;
    }
    
    public void pausePoolManager() {
        // Both pause and stop just clear okayToRun; run leaves its loop at the next test, after
        // the current sleep and pass finish.
        okayToRun = false;
    }

    public void stopPoolManager() {
        okayToRun = false;
    }
    
    public void continuePoolManager() {
        okayToRun = true;
    }
    
    // main method. 
    public void run() {
        while (okayToRun && enablePoolManagement) {
            try {
                // sleep is static, so this sleeps the current thread; an interrupt only ends the
                // wait early and the pass runs at once.
                Thread.currentThread().sleep(poolCheckFrequency * 1000);
            } catch (Exception eee) {
                // ignore this interrupt
            }
            // Holding the pool's monitor for the whole pass keeps other code synchronized on it
            // from changing entries while they are scanned and removed.
            synchronized (parent.thePool) {
                ArrayList goodUnusedAgedConnections = new ArrayList();
                ArrayList damagedConnections = new ArrayList();
                long now = System.currentTimeMillis();
                for (int i=0; i < parent.thePool.size(); i++) {
                    PoolObject nextObject = (PoolObject)parent.thePool.get(i);                                
                    // Only unallocated entries are examined; connections in use are left alone
                    // however old they are.
                    if (nextObject.isAllocated == false) {
                        // just sampling this, not locking the object since it's ok at this point.
                        if (parent.ensureValidConnection(nextObject)) { 
                            // Age is measured from startTime; with deactivateInactiveAfter set to
                            // 300, an entry qualifies once 300000 ms have passed.
                            if ( now - nextObject.startTime >= deactivateInactiveAfter * 1000) {
                                goodUnusedAgedConnections.add(nextObject);
                            }
                        }
                        else {
                            damagedConnections.add(nextObject);
                        }                        
                    }
                }
                // pull the damaged connections from the pool
                for (int i=0; i < damagedConnections.size(); i++) {
                    // Entries are matched by identity rather than by a saved index, since each
                    // removal shifts the indexes after it.
                    PoolObject nextDamagedOne = (PoolObject)damagedConnections.get(i);
                    for (int j=0; j < parent.thePool.size(); j++) {
                        PoolObject nextObject = (PoolObject)parent.thePool.get(j);
                        if (nextObject == nextDamagedOne) {
                            parent.thePool.remove(j);
                            break;
                        }
                    }                                
                }
                
                // ensure we have the minimum pool size
                if (parent.thePool.size() < minPoolSize) {
                    // Example: minPoolSize 5 with 3 entries left after pruning gives 2 new
                    // connections.
                    int makeThisMany = minPoolSize - parent.thePool.size();
                    for ( int i = 0; i < makeThisMany; i++ ) {
                        Connection nextConnection = null;
                        try {
                            nextConnection = parent.getRealConnection(parent.b);
                            // A null connection stops the top-up, whereas a thrown exception is
                            // logged and the next attempt still runs.
                            if (nextConnection == null) {
                                break; // couldn't get a connection, don't try the rest
                            }
                            parent.thePool.add(new PoolObject(new DbConnectionJDBC(nextConnection, parent.logger, parent.b, parent.serverID)));                        
                        }
                        catch (DatabaseException e) {
                            parent.logThisFatal("DatabaseJDBC's background pool manager has failed to establish a connection, getting this exception: " 
                                            + e.getClass().getName() + " with this message: " + e.getMessage());    
                        }
                        catch (Exception e) {
                            parent.logThisFatal("DatabaseJDBC's background pool manager has failed to establish a connection, getting this exception: " 
                                            + e.getClass().getName() + " with this message: " + e.getMessage());    
                        }
                    } 
                }                

                // drop the idle ones while above the minimum pool size
                if (parent.thePool.size() > minPoolSize && goodUnusedAgedConnections.size() > 0) {
                    // Candidates are removed in scan order only while the pool stays above
                    // minPoolSize; with a minimum of 5, a pool of 7 and three candidates, two are
                    // removed and the third stays.
                    int i;
                    for (i=0; i < goodUnusedAgedConnections.size() && parent.thePool.size() > minPoolSize; i++) {
                        PoolObject closeThisOne = (PoolObject)goodUnusedAgedConnections.get(i); 
                        for (int j=0; j < parent.thePool.size(); j++) {
                            PoolObject nextObject = (PoolObject)parent.thePool.get(j);
                            if (nextObject == closeThisOne) {
                                parent.thePool.remove(j);
                                break;
                            }
                        }                                
                    }                                
                }
           }
        }
    }
}
