/*
 * Runs one search through a session on its own thread so the caller can poll for the result.
 * startSearch records the query arguments and the session's server ID, then starts the thread. run
 * calls search and stores the iterator, or stores the failure as a DSException. The caller checks
 * isDone or getException before reading searchIterator.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.query.DSQuery;

public class DSFederationPooledThread extends Thread{
	private String command = null;
	private boolean i_am_done = false;
	private DSSession s = null;
	private DSServerID targetServerID = null;
	private DSQuery q = null;
	int offset;
	int numberOfResults;
	private Object myResults = null;
	private DSException theException = null;

	public void startSearch(DSQuery q, int offset, int numberOfResults, DSSession s) throws DSException{
		this.i_am_done = false;
		this.command = "SEARCH";
		this.q = q;
		this.offset = offset;
		this.numberOfResults = numberOfResults;
		this.s = s;
		this.targetServerID = s.getServer().getID();
		// This calls start, so a thread object can run only one search; a second call makes
		// Thread.start throw IllegalThreadStateException.
		this.start();
	}

	public boolean isDone(){
		return this.i_am_done;
	}

	public DSResultIterator searchIterator(){
		return (DSResultIterator)this.myResults;
	}

	public DSException getException(){
		return this.theException;
	}

	public DSServerID getTargetServerID(){
		return this.targetServerID;
	}

    public void run(){
		try{
			if (this.command.equals("SEARCH")) {
				this.myResults = this.s.search(this.q, this.offset, this.numberOfResults);
				this.i_am_done = true;
			}
		}catch(DSException ex) {
			// On any failure isDone stays false, so callers must also check getException.
			this.theException = ex;
		}catch(Exception ex) {
			// Any other exception is wrapped with error code 0.
			this.theException = new DSException(0,ex);
		}

	}
}
