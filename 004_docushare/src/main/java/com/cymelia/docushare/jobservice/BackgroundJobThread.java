package com.cymelia.docushare.jobservice;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.impl.client.DSObjectImpl;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.server.DSAPICommand;
import com.cymelia.docushare.xml.DSXMLFactory;
import com.cymelia.docushare.xml.DSXMLReader;

import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Worker that polls the background job queue. It runs at most one job per pass, in a session
 * logged in as the job's user, and then records the job's final state.
 */
class BackgroundJobThread extends Thread {

    private DSBackgroundJobServiceImpl parent = null;
    /**
     * Cleared by shutdown. The loop checks it at the top of each pass and again after each sleep,
     * so a job already running is finished before the thread stops.
     */
    private boolean keepGoing = true;

    // the last exception of the current job; it is passed along when the
    // job state is recorded, and set by the uncaught exception handler.
    public Throwable lastException = null;

    public BackgroundJobThread(DSBackgroundJobServiceImpl parent) {
	this.parent = parent;
    }

    /**
     * Only asks the thread to stop; it does not interrupt a sleep or a running job.
     */
    public void shutdown() {
	keepGoing = false;
    }

    public void setLastException(Throwable t) {
	lastException = t;
    }

    /**
     * Each pass sleeps unless more jobs were waiting, then picks a job, parses its parameters,
     * marks it running and runs it. Its final state is then written, with retries until it is
     * stored or the thread is stopped.
     */
    public void run() {
	// this handler logs and records anything that isn't caught below
	Thread.currentThread().setUncaughtExceptionHandler(new BackgroundJobUncaughtExceptionHandler(parent.logger));
	try {
	    // The setting is in seconds, and the long literal keeps the product in long; the default 5
	    // gives 5000 ms.
	    long sleepTime = parent.b.getJobCheckIntervalSeconds() * 1000L;
	    if (parent.logger.isDebugEnabled()) {
		parent.logger.debug("DSBackgroundJobServiceImpl:run starting");
	    }
	    DSServerImpl jobServer = null;
	    try {
		jobServer = DSServerImpl.getDSServer(parent.bserver);
	    } catch (Exception e) {
		// Without a server no job session can be made, so the loop is skipped and the thread ends.
		keepGoing = false;
	    }
	    // True when the last pass saw more than one queued job, so the next pass starts without
	    // waiting.
	    boolean skipSleep = false;
	    while (keepGoing) {
		// wake up every now and then and check the jobs to run
		if (!skipSleep) {
		    try {
			Thread.currentThread().sleep(sleepTime);
		    } catch (Exception e) { }
		    // check again after waking up
		    if (!keepGoing) {
			return;
		    }
		}
		// jobs are always run for now
		boolean doJobNow = true;
		if (!doJobNow) {
		    skipSleep = false;
		    continue;
		}

		// only do this next part if we know there are runnable jobs out there
		if (parent.runnableJobCount == 0) {
		    // With no runnable jobs, the database is not touched on this pass, and the next pass
		    // sleeps first.
		    skipSleep = false;
		    continue;
		}

		// Ok, go out and get a session so we can run it.

		// connect to the server and get the latest startable job
		DSSessionImpl jobSession = null;
		DbConnection connection = null;
		boolean startedOne = false;
		// Reset for each job so an error from the previous job is not recorded against this one.
		lastException = null;
		DSBackgroundJobInfo info = null;
		// 3 is the state written when anything fails, and it also stays for an unrecognized job
		// type. Only a case that runs to its end sets 2.
		int jobState = 3;
		try {
		    // open the database to check the job queue
		    connection = parent.getConnection(DSAPICommand.BACKGROUND_JOB_THREAD);
		    DSBackgroundJobID[] infos = connection.getBackgroundJobIDs(true, null);
		    if ((infos != null) && (infos.length > 0)) {
			// if the first job is already running, pick it up again;
			// otherwise take the last one in the array.
			boolean haveRunningJob = false;
			// The first entry is examined only when there are several, so a single queued job is
			// always taken. With 3 ids, infos[0] is taken if its state is 0; otherwise infos[2] is
			// run.
			if (infos.length > 1) {
			    info = connection.getBackgroundJobInfo(infos[0]);
			    if (info.getJobState() == 0) {
				haveRunningJob = true;
			    }
			}
			if (!haveRunningJob) {
			    info = connection.getBackgroundJobInfo(infos[infos.length - 1]);
			}
			// From here on a final state is always written for this job, even if creating the
			// session or parsing its parameters fails.
			startedOne = true;
			// we'll look at the jobs again soon but only if there is more than one on the queue.
			skipSleep = (infos.length > 1) ? true : false;
			// log in appropriate user to get a session so we can run the job.
			jobSession = (DSSessionImpl) jobServer.createSession(
				parent.bserver.createCredential(info.getUserHandle(), 0L));
			parent.logger.trace("DSBackgroundJobServiceImpl.run: about to retrieve parameters to do job " +
			    info.getBackgroundID());
			// The parameters are stored as XML in the job detail. A parse failure goes to the
			// outer catch, and the job is recorded with state 3.
			XMLReader xmlReader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			DSXMLReader dsReader = DSXMLFactory.createXMLReader(xmlReader);
			InputSource inputSource = new InputSource(new StringReader(info.getJobDetail()));
			ParameterContentHandler paramHandler = new ParameterContentHandler(dsReader);
			dsReader.setContentHandler(paramHandler);
			dsReader.parse(inputSource);
			// mark the job as running and run it by its type
			try {
			    // Every case marks the job with state 0 and releases the connection before the
			    // long-running call, so no database connection is held for the length of the job.
			    // Each then sets connection to null so the finally block and the status loop do
			    // not release it a second time.
			    switch(info.getJobType()) {
				case 0: {
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a modifyACL job");
				    }
				    // check the parameters before starting
				    connection.aclOpParameterCheck(
					    paramHandler.getTargetObject(),
					    paramHandler.getEntriesToAdd(),
					    paramHandler.getEntriesToRemove(),
					    paramHandler.getPrincipalsToRemove());
				    // 
				    // JOB BEGINS 
				    //
				    connection.setJobState(info.getBackgroundID(), 0, lastException);
				    // Read after the state is set, so the state object starts from the stored
				    // detail.
				    int jobStateDetail = connection.getJobStateDetail(info.getBackgroundID());
				    // release the connection
				    try {
					parent.releaseConnection(connection);
				    } catch (Exception e) { }
				    connection = null;
				    // job state
				    DSModifyACLJobState initialState =
					new DSModifyACLJobState(info.getBackgroundID(),
					new DSHandle[0],
					0,
					jobStateDetail, -1);
				    // publicly callable API
				    jobSession.doModifyACLJob2(
					paramHandler.getTargetObject(),
					paramHandler.getEntriesToAdd(),
					paramHandler.getEntriesToRemove(),
					paramHandler.getPrincipalsToRemove(),
					paramHandler.getCascade(),
					paramHandler.getStrictHierarchy(),
					initialState);
				    // get a connection again to clean up the job's temp table
				    connection = parent.getConnection(DSAPICommand.BACKGROUND_JOB_THREAD);
				    // Only the modifyACL job cleans the temp table here. It needs a fresh
				    // connection because the first one was released before the job ran.
				    connection.cleanupJobTempTable();
				    // release the connection. 
				    try {
					parent.releaseConnection(connection);
				    } catch (Exception e) { }
				    connection = null;
				    // session is all done.
				    jobSession.close(); jobSession = null;
				    // if we got this far the job is completed
				    jobState = 2;
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run ran modifyACL job");
				    }
				    break;
				}
				case 3: {
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a replaceACL job");
				    }
				    // check the parameters before starting
				    connection.aclOpParameterCheck(paramHandler.getTargetObject(), paramHandler.getReplacementEntries(), null, null);
				    // 
				    // JOB BEGINS 
				    //
				    connection.setJobState(info.getBackgroundID(), 0, lastException);
				    int jobStateDetail = connection.getJobStateDetail(info.getBackgroundID());
				    // release the connection
				    try {
					parent.releaseConnection(connection);
				    } catch (Exception e) { }
				    connection = null;
				    // regular job state object.
				    DSReplaceAclJobState initialState =
					new DSReplaceAclJobState(info.getBackgroundID(),
					0,
					jobStateDetail);
				    // publicly callable API
				    jobSession.getbsession().replaceAclEntriesJob(
					paramHandler.getTargetObject(),
					paramHandler.getReplacementEntries(),
					paramHandler.getCascade(),
					paramHandler.getStrictHierarchy(),
					initialState);
				    // session is all done.
				    jobSession.close(); jobSession = null;
				    // if we got this far the job is completed
				    jobState = 2;
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run ran replaceACL job");
				    }
				    break;
				}
				case 1: {
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run about to run an expungeObjects job");
				    }
				    // 
				    // JOB BEGINS 
				    //
				    connection.setJobState(info.getBackgroundID(), 0, lastException);
				    int jobStateDetail = connection.getJobStateDetail(info.getBackgroundID());
				    // release the connection
				    try {
					parent.releaseConnection(connection);
				    } catch (Exception e) { }
				    connection = null;
				    // regular job state object.
				    DSExpungeObjectsJobState initialState =
					new DSExpungeObjectsJobState(info.getBackgroundID(),
					0,
					jobStateDetail);
				    // public API, with no properties selected.
				    jobSession.expungeObjectsJob(
					paramHandler.getHandles(),
					DSSelectSet.NO_PROPERTIES,
					paramHandler.getAlsoDeleteChildren(),
					initialState);
				    // session is all done.
				    jobSession.close(); jobSession = null;
				    // if we got this far the job is completed
				    jobState = 2;
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run ran expungeObjects job");
				    }
				    break;
				}
				case 2: {
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a restoreObjects job");
				    }
				    // 
				    // JOB BEGINS 
				    //
				    connection.setJobState(info.getBackgroundID(), 0, lastException);
				    int jobStateDetail = connection.getJobStateDetail(info.getBackgroundID());
				    // release the connection
				    try {
					parent.releaseConnection(connection);
				    } catch (Exception e) { }
				    connection = null;
				    // regular job state object.
				    DSRestoreObjectsJobState initialState =
					new DSRestoreObjectsJobState(info.getBackgroundID(),
					0,
					jobStateDetail);
				    // public API.
				    jobSession.restoreObjectsJob(
					paramHandler.getHandles(),
					initialState);
				    // session is all done.
				    jobSession.close(); jobSession = null;
				    // if we got this far the job is completed
				    jobState = 2;
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run ran restoreObjects job");
				    }
				    break;
				}
				case 5:
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a deleteUserAndReassign job");
				    }
				    // JOB BEGINS 
				    connection.setJobState(info.getBackgroundID(), 0, lastException);
				    // release the connection.
				    try { parent.releaseConnection(connection); } catch (Exception e) { }
				    connection = null;
				    // public API.
				    jobSession.doDeleteUserAndReassignObjectsJob(
					paramHandler.getTargetObject(),
					paramHandler.getNewOwner());

				    // session is all done.
				    jobSession.close(); jobSession = null;
				    // if we got this far the job is completed
				    jobState = 2;
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run ran deleteUserAndReassign job");
				    }
				    break;
				case 4:
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a deleteUserAndObjects job");
				    }
				    // JOB BEGINS 
				    connection.setJobState(info.getBackgroundID(), 0, lastException);
				    // release the connection.
				    try { parent.releaseConnection(connection); } catch (Exception e) { }
				    connection = null;
				    // public API.
				    jobSession.doDeleteUserAndObjectsJob(paramHandler.getTargetObject());
				    // session is all done.
				    jobSession.close(); jobSession = null;
				    // if we got this far the job is completed
				    jobState = 2;
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run ran deleteUserAndObjects job");
				    }
				    break;
				case 6: {
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a deleteObjects job");
				    }
				    // pause before starting
				    try { Thread.currentThread().sleep(5000); } catch (Exception e) { }
				    // 
				    // JOB BEGINS 
				    //
				    connection.setJobState(info.getBackgroundID(), 0, lastException);
				    int jobStateDetail = connection.getJobStateDetail(info.getBackgroundID());
				    // release the connection
				    try {
					parent.releaseConnection(connection);
				    } catch (Exception e) { }
				    connection = null;
				    // regular job state object.
				    DSDeleteObjectsJobState deleteObjectsState =
					new DSDeleteObjectsJobState(info.getBackgroundID(),
					0,
					jobStateDetail);
				    // public API.  
				    jobSession.deleteObjectsJob(
					paramHandler.getHandles(),
					DSSelectSet.NO_PROPERTIES,
					paramHandler.getAlsoDeleteChildren(),
					deleteObjectsState);
				    // session is all done.
				    jobSession.close(); jobSession = null;
				    // if we got this far the job is completed
				    jobState = 2;
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run ran deleteObjects job");
				    }
				    break;
				}
				case 7: {
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run about to run a replaceOwner job");
				    }
				    // 
				    // JOB BEGINS 
				    //
				    connection.setJobState(info.getBackgroundID(), 0, lastException);
				    int jobStateDetail = connection.getJobStateDetail(info.getBackgroundID());
				    // release the connection
				    try {
					parent.releaseConnection(connection);
				    } catch (Exception e) { }
				    connection = null;
				    // regular job state object.
				    DSChangeOwnerJobState changeOwnerState =
					new DSChangeOwnerJobState(info.getBackgroundID(),
					0,
					jobStateDetail);
				    // load the target and the new owner in the job session
				    DSObjectImpl objectImpl = (DSObjectImpl) 
					jobSession.makeEmptyObject(paramHandler.getTargetObject());
				    DSLoginPrincipal loginPrincipal = (DSLoginPrincipal)
					jobSession.makeEmptyObject(paramHandler.getNewOwner());
				    objectImpl.setOwnerJob(loginPrincipal, paramHandler.getLinkTypes(),
					paramHandler.getSameOwnerOnly(), changeOwnerState);
				    // session is all done.
				    jobSession.close(); jobSession = null;
				    // if we got this far the job is completed
				    jobState = 2;
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run ran replaceOwner job");
				    }
				    break;
				}
				// An unknown type leaves jobState at 3, and the job is still written and counted
				// off below like any other.
				default:
				    if (parent.logger.isDebugEnabled()) {
					parent.logger.debug("DSBackgroundJobServiceImpl:run got unrecognized type: " + info.getJobType());
				    }
				    break;
			    }
			} catch (Exception e) {
			    // Errors from the job itself replace lastException; errors before the switch are
			    // handled by the outer catch.
			    jobState = 3;
			    lastException = e;
			    parent.logger.error("DSBackgroundJobServiceImpl.running background job got this exception: " +
				e.getClass().getName() + " with this message: " + e.getMessage());
			    e.printStackTrace(); 
			}
		    }
		} catch (Exception e) {
		    jobState = 3;
		    // Keeps an exception that was already recorded, for example one stored by the uncaught
		    // exception handler.
		    if (lastException == null) {
			lastException = e;
		    }
		    parent.logger.error("DSBackgroundJobServiceImpl.run: got this exception doing the job: "
			+ e.getClass().getName() + " with this message: "
			+ e.getMessage() + ".  Continuing.");
		    e.printStackTrace();
		} finally {
		    // close the session and release the connection
		    if (jobSession != null) {
			// The session is still open here only if a job did not reach its own close.
			try { jobSession.close(); } catch (Exception e) { }
		    }
		    if (connection != null) {
			try { parent.releaseConnection(connection); connection = null; } catch (Exception e) { }
		    }
		}
		// The final state must be stored. A failed write is retried every 5 seconds and is given
		// up only once shutdown has been requested.
		if (startedOne) {
		    while (true) {
			try {
			    if (connection == null) {
				// Any connection from the job was released above, so each attempt gets its own.
				connection = parent.getConnection(DSAPICommand.BACKGROUND_JOB_THREAD);
			    }
			    connection.setJobState(info.getBackgroundID(), jobState, lastException);
			    // one fewer runnable job
			    parent.runnableJobCount--;
			    parent.jobCountCache.remove(info.getUserHandle());
			    break; // success
			} catch (Exception e) {
			    if (keepGoing) {
				try {
				    Thread.currentThread().sleep(5000);
				} catch (Exception e2) { }
				if (keepGoing) {
				    continue;
				}
			    }
			    // Reached only when shutting down; the job keeps whatever state was last stored.
			    parent.logger.error("DSBackgroundJobServiceImpl.run FAILED TO UPDATE JOB STATUS (" +
				jobState + ") because of this exception: " + e.getClass().getName() + " with this message: " +
				e.getMessage());
			    break;
			} finally {
			    // release the connection
			    if (connection != null) {
				// Released after every attempt, whether or not it succeeded; the next attempt
				// opens a new one.
				try { parent.releaseConnection(connection); connection = null; } catch (Exception e) { }
			    }
			}
		    }
		}
	    }
	} catch (Exception e) {
	    // Any exception reaching here ends the thread; the loop is not re-entered.
	    parent.logger.error("DSBackgroundJobServiceImpl.run: got this exception outside loop: "
		+ e.getClass().getName() + " with this message: "
		+ e.getMessage() + ".  Continuing.");
	    e.printStackTrace();
	} finally {
	    parent.logger.info("DSBackgroundServiceImpl.run: shutting down.");
	}
    }

    /**
     * Returns -123 instead of throwing when the count cannot be read; the error is logged.
     */
    private long getConnectionRequestCount() {
	try {
	    return parent.bserver.getConnectionRequestCount();
	} catch (Exception e) {
	    parent.logger.error("DSBackgroundJobServiceImpl.run: got this exception seeing if the site is idle: "
		    + e.getClass().getName() + " with this message: "
		    + e.getMessage());
		e.printStackTrace();
		return (long) -123;
	} 
    }
}
