/*
 * Presents a database delete report to clients: the deleted count is read straight from the
 * report, and the objects left undeleted are wrapped in an iterator tied to the session.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSDeleteReport;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.db.DbDeleteReport;

/**
The DSDeleteReportImpl is a concrete implementation of the DSDeleteReport
interface
*/
public class DSDeleteReportImpl implements DSDeleteReport {

	private DbDeleteReport	reportData;
	private DSSessionImpl	session;

	public DSDeleteReportImpl(DSSessionImpl session, DbDeleteReport reportData) {
		this.reportData	= reportData;
		this.session	= session;
	}

	public int deletedObjectCount() {
		return reportData.deleteCount;
	}

	public DSObjectIterator getObjectsNotDeleted() {
		// Each call builds a new wrapper around the same reportData.iterator object.
		return new DSObjectIteratorImpl(session, reportData.iterator);
	}
}
