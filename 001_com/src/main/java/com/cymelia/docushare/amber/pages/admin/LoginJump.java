package com.cymelia.docushare.amber.pages.admin;

import com.cymelia.docushare.amber.pages.common.SessionPage;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Administration version of the jump page.
 */
public abstract class LoginJump extends SessionPage
{		
	/**
	 * HTTP request handler; does nothing.
	 */
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException
	{
	}
		
	/**
	 * This page does no URL check.
	 */
	protected boolean hasURLCheck() {
		// Always false, so this page skips the URL check.
		return false;
	}
	/**
	 * Resets the page state and removes the error attribute from the session.
	 */
	protected void cleanup()
	{
		super.cleanup();
		// Drops the stored error after the parent cleanup, so later requests do not see it.
		mHttpSession.removeAttribute("error");
	}

}
