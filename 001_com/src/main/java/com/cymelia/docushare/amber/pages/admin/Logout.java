package com.cymelia.docushare.amber.pages.admin;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.pages.common.SessionPage;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSSessionManager;
import jp.co.beltelio.docushare.amber.SessionDataManager;

/**
 * Admin logout page. It removes the server-side session data and the AmberUser cookie, then always
 * redirects to the login page.
 */
public abstract class Logout extends SessionPage
{
	/**
	 * Processes preprocessing for logout.
	 * @param aRequest HttpServletRequest object.
	 * @param aResponse HttpServletResponse object.
	 * @exception DSException
	 * @exception ServletException
	 * @return True if the processing was successful, False otherwise.
	 */
	protected boolean preprocess(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException,DSException
	{
		if(!super.preprocess(aRequest,aResponse)) return false;
		return true;
    }

    /**
	 * HTTP request handler. Clears the session data and cookie, then redirects to the login page.
	 */
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException
	{		
		boolean deleteIdCookie = false;

    try {
		DSSessionManager mgr = DSSessionManager.getInstance();
		String sessionId = mgr.getSessionIdFromCookie(aRequest);
		// Stored session data and the credential are removed only when the cookie holds a session
		// id. The cookie is deleted in either case.
		if (null != sessionId) {
			SessionDataManager sessionDataMgr = SessionDataManager.getInstance();
			sessionDataMgr.removeAll(sessionId);
			mgr.removeCredential(sessionId);
		}
		deleteIdCookie = mgr.deleteCookie(aRequest, aResponse, "AmberUser");

		if ( mLogger.isDebugEnabled() ) { mLogger.debug("deleteIdCookie = " + deleteIdCookie); }

		try 
		{
			// Record the logout in the access log
			mDSSession.addAccessEntry(500, mDSSession.getLoginPrincipalHandle(), null, null);
		}
		catch(Exception dsd) {}
		
		HttpSession hs =  aRequest.getSession();
		// Any exception in this block is swallowed so the redirect below is still attempted.
		hs.invalidate(); 

    } catch (Exception dse) {  }


	try {
		aResponse.sendRedirect(mLoginPage);
	}
	catch (IOException ex) { throw redirect(ex); }
	}
    
    /**
	 * This page does no URL check.
	 */
	protected boolean hasURLCheck() {
		return false;
	}
	/**
	 * Resets the page state and removes the error attribute from the session.
	 */
	protected void cleanup()
	{
		super.cleanup();
		// Guarded because the session was invalidated in process(), and removeAttribute on an
		// invalidated HttpSession throws IllegalStateException.
		try {
			mHttpSession.removeAttribute("error");
		} catch (Exception dse) { }
	}
    
}
