package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An admin page for members of an admin group only; a page that is a LicenseCheckPage is also
 * refused unless the server is licensed for its module.
 */
public abstract class AuthenticatedPage extends SessionPage
{
	protected boolean preprocess(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, DSException
	{
		if (!super.preprocess(aRequest, aResponse)) return false;
		// Without a server the page itself tells that the server is not available.
		if (mServer != null && (mDSSession == null || !isAdminGroupMember())) {
			throw redirect(mLoginPage, getMessage("login_required_error"));
		}
		if (this instanceof LicenseCheckPage
		    && (mServer == null || !mServer.isLicensed(((LicenseCheckPage)this).getDSLicenseCode()))) {
			throw redirect(mLoginJumpPage, getMessage("license_error"));
		}
		return true;
	}
}
