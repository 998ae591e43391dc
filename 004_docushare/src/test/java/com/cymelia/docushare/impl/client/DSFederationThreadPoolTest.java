/*
 * Checks that DSFederationThreadPool hands out no more threads than its size and that a released
 * thread can be taken again.
 */
package com.cymelia.docushare.impl.client;

import static org.junit.Assert.*;

import org.junit.Test;

public class DSFederationThreadPoolTest {

    @Test
    public void handsOutAtMostItsSize() {
        DSFederationThreadPool pool = new DSFederationThreadPool(2);
        DSFederationPooledThread a = pool.getThread();
        DSFederationPooledThread b = pool.getThread();
        assertNotNull(a);
        assertNotNull(b);
        // With both threads out, getThread returns null instead of waiting.
        assertNull(pool.getThread());
        pool.releaseThread(a);
        assertNotNull(pool.getThread());
        assertNull(pool.getThread());
    }
}
