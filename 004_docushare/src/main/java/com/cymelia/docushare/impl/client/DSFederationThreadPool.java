/*
 * Limits how many federation search threads exist at once by counting them under a lock. getThread
 * returns a new thread or null at the limit, and releaseThread frees a slot.
 */
package com.cymelia.docushare.impl.client;

public class DSFederationThreadPool{
	int maxAllowedSize;
	int numberOfCurrentThreads = 0;
	Boolean syncThreadCount = new Boolean(true);

	public DSFederationThreadPool(int maxAllowedSize) {
		this.maxAllowedSize = maxAllowedSize;
	}

	public DSFederationPooledThread getThread(){
		synchronized(this.syncThreadCount){
			if (this.numberOfCurrentThreads < this.maxAllowedSize) {
				this.numberOfCurrentThreads++;
				return new DSFederationPooledThread();
			} else {
				// With maxAllowedSize 2, a third call returns null until releaseThread is called.
				return null;
			}
		}
	}

	public void releaseThread(DSFederationPooledThread t){
		synchronized(this.syncThreadCount){
			this.numberOfCurrentThreads--;
		}
	}
}
