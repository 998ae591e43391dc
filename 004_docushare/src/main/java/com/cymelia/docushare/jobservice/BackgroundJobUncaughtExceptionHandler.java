/*
 * Logs any throwable that escapes a background job thread's run and stores it on that thread as
 * its last exception.
 */
package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.impl.util.DSLogger;

class BackgroundJobUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    DSLogger logger = null;

    public BackgroundJobUncaughtExceptionHandler(DSLogger logger) {
	this.logger = logger;
    }

    /**
     * Casts t to BackgroundJobThread; run installs this handler on its own thread.
     */
    public void uncaughtException(Thread t, Throwable e) {
	logger.error("BackgroundJobUncaughtExceptionHandler: Caught this uncaught exception in BackgroundJobThread: " + e.getMessage());
	e.printStackTrace();
	((BackgroundJobThread) t).setLastException(e);
    }
}
