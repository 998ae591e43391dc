package com.cymelia.docushare.amber.pages.admin;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.pages.common.SessionPage;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin login page. Once a session exists and the principal belongs to an administration group, it
 * sends the user on to the main page.
 */
public abstract class Login extends SessionPage
{
	/**
	 * Runs the parent preprocessing.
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
	 * HTTP request handler. Redirects members of an administration group to the main page.
	 */
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException
	{
		try {
			// With no session cookie, nothing is done and the page renders as it is.
			if((mDSSession = getDSSessionFromCookies()) == null) {
				mLogger.debug("No DSSession instance found in cookies");
				return;
			}

			DSLoginPrincipal principal = (DSLoginPrincipal)mDSSession.makeEmptyObject(mDSSession.getLoginPrincipalHandle());
			DSObjectIterator iterator = principal.getGroups(new DSSelectSet());
			
			boolean authorized = false;
			
			// Membership in any one group listed in mAdminGroups is enough.
			for(int x = 0; x < iterator.size();x++){
				DSObject dsObject = (DSObject)iterator.next();		 
				DSHandle dsHandle = dsObject.getHandle();
				if(mAdminGroups.containsKey(dsHandle)){
					authorized = true;
					break;
				}
			}
			
			if(authorized) {
				aResponse.sendRedirect(getMessage("MainPage", new Object[]{mDocumentBase}));
			}

		}
		catch(Exception e) { 
			// Any failure is only printed, and no redirect is sent.
			e.printStackTrace();
		}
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
		// Drops the stored error after the parent cleanup, so later requests do not see it.
		mHttpSession.removeAttribute("error");
	}	
}
