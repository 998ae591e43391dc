package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.HttpJspPage;

import jp.co.beltelio.docushare.amber.DSSessionManager;
import jp.co.beltelio.docushare.amber.ServletUtils;

/**
 * Base of the admin pages, which a JSP extends: service() fills the request fields, runs
 * preprocess, process and the JSP's _jspService, and cleanup at the end. The admin groups and
 * settings come from admin.properties on the class path, the texts from messages/admin_*.properties.
 */
public abstract class SessionPage extends HttpServlet implements HttpJspPage
{
	private static final String MESSAGES = "messages.admin";
	private static Properties sSettings = null;

	protected DSLogger mLogger = DSLogger.getInstance(getClass());
	protected Properties mAdminProperties = getAdminSettings();
	/** Admin group handle -> the menu sections (String[]) its members may use. */
	protected HashMap mAdminGroups = new HashMap();

	protected HttpServletRequest mRequest = null;
	protected HttpServletResponse mResponse = null;
	protected HttpSession mHttpSession = null;
	protected Locale mLocale = Locale.ENGLISH;
	protected DSServer mServer = null;
	protected DSSession mDSSession = null;
	/** The web app's root URL path, ending with "/". */
	protected String mDocumentBase = "/";
	protected String mLoginPage = null;
	protected String mLoginJumpPage = null;

	public SessionPage()
	{
		Iterator keys = mAdminProperties.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String)keys.next();
			if (key.startsWith("AdminGroup.")) {
				mAdminGroups.put(new DSHandle(key.substring(11)), getList(key));
			}
		}
	}

	/** The admin settings, read once from admin.properties. */
	private static synchronized Properties getAdminSettings()
	{
		if (sSettings == null) {
			Properties p = new Properties();
			try (InputStream in = SessionPage.class.getClassLoader().getResourceAsStream("admin.properties")) {
				if (in == null) throw new IOException("admin.properties is not on the class path");
				p.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			sSettings = p;
		}
		return sSettings;
	}

	/** A comma-separated admin setting as an array, empty if it is not set. */
	protected String[] getList(String key)
	{
		String value = mAdminProperties.getProperty(key, "").trim();
		return value.length() == 0 ? new String[0] : value.split("\\s*,\\s*");
	}

	public void init()
	{
		jspInit();
	}

	public void destroy()
	{
		jspDestroy();
	}

	public void jspInit()
	{
	}

	public void jspDestroy()
	{
	}

	/**
	 * Serves one request; the page's fields belong to it, so requests are served one at a time.
	 * A RedirectionException, or a DSException, from any step sends the browser on after cleanup.
	 */
	public final synchronized void service(ServletRequest req, ServletResponse res) throws ServletException, IOException
	{
		HttpServletRequest request = (HttpServletRequest)req;
		HttpServletResponse response = (HttpServletResponse)res;
		try {
			try {
				mRequest = request;
				mResponse = response;
				mHttpSession = request.getSession();
				mLocale = request.getLocale();
				mDocumentBase = request.getContextPath() + "/";
				mLoginPage = getMessage("LoginPage", new Object[] { mDocumentBase });
				mLoginJumpPage = getMessage("LoginJumpPage", new Object[] { mDocumentBase });
				mServer = getServer();
				if (preprocess(request, response)) {
					process(request, response);
					if (!response.isCommitted()) _jspService(request, response);
				}
			} finally {
				cleanup();
			}
		} catch (RedirectionException e) {
			sendRedirect(request, response, e);
		} catch (DSException e) {
			sendRedirect(request, response, redirect(e));
		}
	}

	private void sendRedirect(HttpServletRequest request, HttpServletResponse response, RedirectionException e) throws IOException
	{
		mLogger.debug("Redirect to " + e.getTarget() + ": " + e.getMessage());
		if (e.getMessage() != null) request.getSession().setAttribute("error", e.getMessage());
		if (!response.isCommitted()) response.sendRedirect(e.getTarget());
	}

	private DSServer getServer()
	{
		try {
			return DSSessionManager.getInstance().getDSServer();
		} catch (Exception e) {
			mLogger.warn("No object server: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Checks that the request came from one of this web app's pages (when the page asks for the
	 * check) and finds the signed-in session. False means the response is already made.
	 */
	protected boolean preprocess(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, DSException
	{
		if (hasURLCheck()) {
			String url = aRequest.getRequestURL().toString();
			String base = url.substring(0, url.length() - aRequest.getRequestURI().length()) + mDocumentBase;
			String referer = aRequest.getHeader("Referer");
			if (referer == null || !referer.startsWith(base)) {
				throw redirect(mLoginJumpPage, getMessage("url_check_error"));
			}
		}
		if (mServer != null) {
			mDSSession = getDSSessionFromCookies();
			if (mDSSession != null) mDSSession.setLocale(mLocale);
		}
		return true;
	}

	protected abstract void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException;

	/**
	 * Whether a request must come from one of this web app's pages (its Referer).
	 */
	protected boolean hasURLCheck()
	{
		return true;
	}

	/**
	 * Drops the request's session and objects; runs after every request.
	 */
	protected void cleanup()
	{
		mDSSession = null;
		mRequest = null;
		mResponse = null;
	}

	/**
	 * The session that the session id cookie names, or null when there is none or it has expired
	 * (a guest's).
	 */
	protected DSSession getDSSessionFromCookies()
	{
		try {
			if (DSSessionManager.getInstance().getSessionIdFromCookie(mRequest) == null) return null;
			// as for the web app's Login page: no sign-in is asked for here
			HTTPServletDSSessionAuthData data = ServletUtils.getInstance().authenticate(mRequest, mResponse, "Login", false);
			DSSession session = data.getSession();
			return session.getLoginPrincipalHandle().equals(new DSHandle("User", 1L)) ? null : session;
		} catch (Exception e) {
			mLogger.debug("No session from the cookie: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Whether the signed-in principal belongs to one of the admin groups.
	 */
	protected boolean isAdminGroupMember() throws DSException
	{
		DSLoginPrincipal principal = (DSLoginPrincipal)mDSSession.makeEmptyObject(mDSSession.getLoginPrincipalHandle());
		DSObjectIterator iterator = principal.getGroups(new DSSelectSet());
		for (int x = 0; x < iterator.size(); x++) {
			if (mAdminGroups.containsKey(((DSObject)iterator.next()).getHandle())) return true;
		}
		return false;
	}

	protected String getMessage(String key)
	{
		return getMessage(key, null, mLocale);
	}

	protected String getMessage(String key, Object[] args)
	{
		return getMessage(key, args, mLocale);
	}

	/**
	 * An admin text in the locale (English when there is none for it), its {n} filled from args;
	 * the key itself when no text has that key.
	 */
	public static String getMessage(String key, Object[] args, Locale locale)
	{
		ResourceBundle bundle;
		try {
			bundle = ResourceBundle.getBundle(MESSAGES, locale == null ? Locale.ENGLISH : locale);
		} catch (MissingResourceException e) {
			bundle = ResourceBundle.getBundle(MESSAGES, Locale.ENGLISH);
		}
		if (!bundle.containsKey(key)) return key;
		String text = bundle.getString(key);
		return args == null ? text : new MessageFormat(text, locale).format(args);
	}

	protected RedirectionException redirect(String target, String message)
	{
		return new RedirectionException(target, message);
	}

	protected RedirectionException redirect(String target, Exception e)
	{
		return redirect(target, e.getMessage() == null ? e.toString() : e.getMessage());
	}

	/**
	 * Sends the browser to the login jump page, which shows the exception's message.
	 */
	protected RedirectionException redirect(Exception e)
	{
		mLogger.error("Admin page failed", e);
		return redirect(mLoginJumpPage, e);
	}
}
