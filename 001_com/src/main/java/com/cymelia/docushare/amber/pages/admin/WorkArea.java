package com.cymelia.docushare.amber.pages.admin;

import com.cymelia.docushare.amber.pages.common.AuthenticatedPage;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
* Work area page of the administration area.
*/
public abstract class WorkArea extends AuthenticatedPage{
	/**
	 * HTTP request handler.
	 */
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException{
		// Nothing is computed for this page; it only logs at debug level.
		if(mLogger.isDebugEnabled()) mLogger.debug("Alright!  In process method");
	}

	/**
	 * This page does no URL check.
	 */
	protected boolean hasURLCheck() {
		// Always false, so this page skips the URL check.
		return false;
	}
		
	/**
	 * Resets the page state.
	 */
	protected void cleanup() {
		super.cleanup();
	}
}
