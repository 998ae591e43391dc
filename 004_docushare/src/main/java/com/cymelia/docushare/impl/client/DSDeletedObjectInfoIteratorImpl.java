package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSDeletedObjectInfoIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbResultIterator;

/**
The DSDeletedObjectInfoIteratorImpl is a concrete implementation of the
DSDeletedObjectInfoIterator interface
*/
public class DSDeletedObjectInfoIteratorImpl implements
	DSDeletedObjectInfoIterator {

	private DbResultIterator	dbIterator;
	/**
	 * This flag is only reported by isClosed; hasNext, nextInfo and reset do not check it, and
	 * close leaves dbIterator untouched.
	 */
	private boolean			isClosed = false;

	public DSDeletedObjectInfoIteratorImpl(DbResultIterator result) {
		dbIterator = result;
	}

	/**
	* Return true if this iterator has more elements to return.
	*/
	public boolean hasNext() throws DSException {
		// A null result is treated as empty.
		if (dbIterator == null) {
			return false;
		} else {
			try {
				return dbIterator.hasNext();
			} catch (DatabaseException ex) {
				// The database error code and cause are kept in the DSException.
				throw new DSException(ex.errorCode, ex);
			}
		}
	}

	/**
	* Return the next DSDeletedObjectInfo object in the iteration.
	*/
	public DSDeletedObjectInfo nextInfo() throws DSException {
		try {
			// There is no null check here, unlike hasNext, so this throws NullPointerException
			// when the result was null; call hasNext first.
			return new DSDeletedObjectInfoImpl(dbIterator.next());
		} catch (DatabaseException ex) {
			throw new DSException(ex.errorCode, ex);
		}
	}

	/**
	* Return true if this result iterator is closed (cannot be used).
	*/
	public boolean isClosed() throws DSException {
		return isClosed;
	}

	/**
	* Close this iterator.
	*/
	public void close() throws DSException {
		isClosed = true;
	}

	/**
	* Return iterator to the beginning.
	*/
	public void reset() {
		// Resetting with a null result does nothing.
		if (dbIterator != null) {
			dbIterator.reset();
		}
	}
}
