/*
 * Prepares the administration main page. Without a server the user is redirected to the login
 * page; otherwise process stores the AppletMenu admin property and the localized page title in
 * protected fields.
 */
package com.cymelia.docushare.amber.pages.admin;

import com.cymelia.docushare.amber.pages.common.AuthenticatedPage;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * Main page of the administration area.
 */
public abstract class Main extends AuthenticatedPage
{
	protected boolean mIsAppletMenu = false;
	protected String mTitle = "";

	/**
	 * HTTP request handler.
	 */
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException
	{			
		if(mServer == null) throw redirect(mLoginPage, new ServletException(getMessage("serverNotAvailable_error")));
			
		// A missing property gives false; Boolean.valueOf yields true only for "true" in any
		// letter case.
		mIsAppletMenu = !mAdminProperties.containsKey("AppletMenu") ? false : Boolean.valueOf((String)mAdminProperties.get("AppletMenu")).booleanValue();
		mTitle = getMessage("admin_main_menu_page_title");
	}
		
	/**
	 * This page does no URL check.
	 */
	protected boolean hasURLCheck() {
		return false;
	}
		
	/**
	 * Resets the page state.
	 */
	protected void cleanup() {
		super.cleanup();
	}
}
