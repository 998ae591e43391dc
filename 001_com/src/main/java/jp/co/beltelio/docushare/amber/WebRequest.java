package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.DSMimeType;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;
import com.cymelia.docushare.directory.DirectoryException;
import com.cymelia.docushare.impl.util.DSFileInfo;
import com.cymelia.docushare.impl.util.DSFileUtil;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.util.DOMUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.Utils;
import jp.co.beltelio.docushare.amber.object.VDFObject;
import jp.co.beltelio.docushare.amber.object.VDFRequestImpl;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;
import jp.co.beltelio.docushare.amber.vdf.VDF;
import jp.co.beltelio.docushare.amber.vdf.VDFManager;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Client request.
 */
public abstract class WebRequest {

    public static final String TRAN_TOKEN = "tran_token";
    public static final String INHERIT = "inherit";
    public static final String CLASSNAME = "class";
    public static final String BOOKMARK = "bookmark";
    public static final String MULTI_PROCESS_BOOKMARK = "multi_process_bookmark";
    public static final String REDIRECT_URL = "full_url_bookmark";
    public static final String REDIRECT_RELATIVE_URL = "relative_url_bookmark";
    public static final String SERVER_URL = "com.cymelia.docushare.serverURL";
    public static final String TOMCAT_PORT = "com.cymelia.docushare.tomcatPort";
    private static final String SCHEMA = "schema";
    private static final String LAST_QUERY_KEY = "last_query";
    private static final String ACCEPTANCE_COOKIE_NAME = "AcceptCookie";
    protected int outputBfSize = 2048;
    private static final String RFC1123_DATE = "EEE, dd MMM yyyy HH:mm:ss zzz";
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    protected DSServer dsserver;
    protected DSSession dssession;
    private DSUser loginPrincipal; // cache the DSUser for logged in user

    private VDFManager vdfManager;
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    private String[] args;
    protected String queryString;
    protected String commandName;
    protected Locale locale;
    protected String sessionId;
    private VDFSession vdfSession;
    public DSLogger mLogger = (DSLogger)DSLogger
            .getInstance("jp.co.beltelio.docushare.amber");
    public Map sessionMap = null;
    public String externalServerName = null;
    ServletContext servletContext = null;
    private static final ArrayList<String> caseSensitiveLocalesXforms = 
            new ArrayList<String>(Arrays.asList("zh_CN", "zh_TW", "pt_BR", "en_US"));

    public static final String ASCENDING = "ascending";
    public static final String DESCENDING = "descending";

    private static DocumentBuilder privateDocumentBuilder;

    /**
     * Create a new WebRequest from the given data.
     * 
     * @param servletContext
     *            the Servlet context in which this request is being executed.
     * @param contentType
     *            the content type of the request, or null if none.
     * @param sessionId
     *            the Session id of this request.
     * @param dssession
     *            the DSSession in which this command should be executed.
     * @param request
     *            the servlet request.
     * @param response
     *            the servlet response.
     * @param commandName
     *            the name of the command to be executed.
     * @param commandArgs
     *            the arguments for this command.
     * @param queryString
     *            the HTML query string.
     * @param locale
     *            Locale of client machine.
     * @return a new WebRequest.
     * @exception DSException
     *                if the metadata could not be obtained.
     */
    static WebRequest createWebRequest(ServletContext servletContext,
            String contentType, String sessionId, DSSession dssession,
            HttpServletRequest request, HttpServletResponse response,
            String commandName, String[] commandArgs, String queryString,
            VDFManager vdfManager, Locale locale) throws DSException,
            DSWebException {

        if (contentType != null) {
            contentType = contentType.toLowerCase();
        }
        // Assume no contents at all when no content type was sent.
        if (contentType == null) {
            return new NoContentWebRequest(servletContext, sessionId, dssession,
                    request, response, commandName, commandArgs, request
                            .getQueryString(), vdfManager, locale);
        } else if (contentType.startsWith("multipart/form-data")) {
            // multipart/form-data; boundary=xxxxxxxxxx
            return new MultiPartFormDataWebRequest(servletContext, sessionId, dssession,
                    request, response, commandName, commandArgs, request
                            .getQueryString(), vdfManager, locale);
        } else if (contentType.startsWith("multipart/related")) {
            // multipart/related
            return new MultiPartRelatedWebRequest(servletContext, sessionId, dssession,
                    request, response, commandName, commandArgs, request
                            .getQueryString(), vdfManager, locale);
        } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
            // application/x-www-form-urlencoded
            return new URLEncodedWebRequest(servletContext, sessionId, dssession,
                    request, response, commandName, commandArgs, request
                            .getQueryString(), vdfManager, locale);
        } else {
            // Assume no contents at all
            return new NoContentWebRequest(servletContext, sessionId, dssession,
                    request, response, commandName, commandArgs, request
                            .getQueryString(), vdfManager, locale);
        }
    }

    protected WebRequest() { }

    /**
     * Initialize a WebRequest from the data of another WebRequest.
     */
    protected WebRequest(WebRequest parentWebRequest) throws DSException,
            DSWebException {
        this();
        init(parentWebRequest.servletContext, parentWebRequest.sessionId,
                parentWebRequest.dssession, parentWebRequest.request,
                parentWebRequest.response, parentWebRequest.commandName,
                parentWebRequest.args, parentWebRequest.queryString,
                parentWebRequest.vdfManager, parentWebRequest.locale);
    }

    /**
     * Construct a new WebRequest from the given data.
     * 
     * @param dssession
     *            the DSSession in which this command should be executed.
     * @param request
     *            the servlet request.
     * @param response
     *            the servlet response.
     * @param commandName
     *            the name of the command to be executed.
     * @param commandArgs
     *            the arguments for this command.
     * @param queryString
     *            the HTML query string.
     * @exception DSException
     *                if a DSI call fails.
     */
    public WebRequest(ServletContext servletContext, String sessionId,
            DSSession dssession, HttpServletRequest request,
            HttpServletResponse response, String commandName,
            String[] commandArgs, String queryString, VDFManager vdfManager)
            throws DSException, DSWebException {
        this();
        init(servletContext, sessionId, dssession, request, response,
                commandName, commandArgs, queryString, vdfManager, dssession
                        .getLocale());
    }

    /**
     * Initialize a WebRequest from the given data.
     */
    protected void init(ServletContext servletContext, String sessionId,
            DSSession dssession, HttpServletRequest request,
            HttpServletResponse response, String commandName,
            String[] commandArgs, String queryString, VDFManager vdfManager,
            Locale locale) throws DSException, DSWebException {
        this.servletContext = servletContext;
        this.sessionId = sessionId;
        this.dssession = dssession;
        this.dsserver = (dssession == null) ? null : dssession.getServer();
        this.locale = locale;
        this.request = request;
        this.response = response;
        this.args = commandArgs;
        this.queryString = queryString;
        this.commandName = commandName;
        this.vdfManager = vdfManager;
    }

    public void initAuthData(HTTPServletDSSessionAuthData authData)
            throws DSException {
        this.dssession = authData.getSession();
        this.sessionId = authData.getSessionId();
        this.dsserver = this.dssession.getServer();
    }

    /**
     * Return the DSSession of this web request.
     * 
     * @return the DSSession of this web request.
     */
    public DSSession getDSSession() {
        return dssession;
    }

    /**
     * Returns the locale determined from the client's web request.
     * 
     * @return the locale determined from the client's web request.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Return the handle of the request.
     * 
     * @return the handle of the request.
     */
    public DSHandle getHandle() {
        if (args.length > 0) {
            return new DSHandle(args[0]);
        }
        return null;
    }

    /**
     * Return the Logger of the webrequest.
     * 
     * @return Logger
     */
    public DSLogger getLogger() {
        return this.mLogger;
    }

    /**
     * Return the name of the command
     * 
     * @return String
     */
    public String getCommandName() {
        return commandName;
    }

    /**
     * Return the args of the request.
     * 
     * @return the args of the request.
     */
    public String[] getArguments() {
        return args;
    }

    /**
     * Reset the args of the request.
     */
    public void resetArguments(String[] newargs) {
        this.args = newargs;
    }

    /**
     * Return the value of the specified HTTP parameter.
     * 
     * @param name
     *            the name of the HTTP parameter.
     * @return the value of the HTTP parameter, or null if it is not specified.
     */
    public abstract String getParameter(String name);

    /**
     * Return all the values of the HTTP parameter with the specified name.
     * 
     * @param name
     *            the name of the HTTP parameter.
     * @return the array of the HTTP parameter values, or null if unspecified.
     */
    public abstract String[] getParameterValues(String name);

    public abstract Map getParameterMap();

    /**
     * Return the value of the specified parameter with the property's type.
     * 
     * @param propDesc
     *            the property description of the parameter.
     * @return the value of the HTTP parameter, or null if it is not specified.
     */
    public Object getParameter(DSPropDesc propDesc, String id)
            throws DSWebException {
        try {
            String name = propDesc.getName();
            if (id != null) {
                name += id;
            }

            switch (propDesc.getType()) {
            case 1:
                return getIntegerParameter(name);
            case 2:
                return getFloatParameter(name);
            case 3:
                return getBooleanParameter(name);
            case 4:
                return getDateParameter(name);
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 20:
                return getMenuParameter(propDesc, id);
            case 21:
                return getParameter(name);
            case 22:
                return getBigDecimalParameter(name);
            case 23:
                return getLongIntegerParameter(name);
            default: {
                String[] parameterValues = getParameterValues(name);
                return parameterValues;
            }
            }
        } catch (DSWebIllegalFormatException e) {
            String label = null;
            try {
                label = propDesc.getPropLabel(locale);
            } catch (Exception ignored) {
            }
            if (label == null) {
                label = propDesc.getName();
            }
            throw new DSWebIllegalFormatException(label);
        }
    }

    public Object getParameter(DSPropDesc propDesc) throws DSWebException {
        return getParameter(propDesc, null);
    }

    protected Object getMenuParameter(DSPropDesc propDesc)
            throws DSWebException {
        return getMenuParameter(propDesc, null);
    }

    protected Object getMenuParameter(DSPropDesc propDesc, String id)
            throws DSWebException {
        String name = propDesc.getName();
        if (id != null) {
            name += id;
        }
        if (getParameter(name) == null) {
            return null;
        }
        if (propDesc.isMultiValued()) {
            String[] menu = getParameterValues(name);
            if (menu.length > 1) {
                return menu;
            } else {
                return DSMenuPropDesc.parseMenuItemsString(menu[0]);
            }
        } else {
            return getParameter(name);
        }
    }

    /**
     * Return all the names of the HTTP parameters.
     * 
     * @return an iterator through Strings representing all the HTTP parameter
     *         names.
     */
    public abstract Iterator getParameterNames();

    protected DSConfig getDSConfig() {
        return ConfigManager.getInstance().getDSConfig();
    }

    public Date getDateParameter(String name)
            throws DSWebIllegalFormatException, DSWebSystemException {

        String str = getParameter(name);

        if ((str == null) || str.equals("")) {
            return null;
        }

        str = str.trim();
        Date value = null;
        String format = null;
        String[] dateFormat = null;
        Locale dateFormatLocale = this.locale;

        try {
            dateFormatLocale = getVDFSession().getDateFormatLocale();
        } catch (DSException ignore) {
            // ignore exception and stick to the already set locale
        }

        boolean im24HourClock = false;
        String clock = MessageDB.get("24_hour_clock", locale);
        if ((clock != null) && clock.equalsIgnoreCase("yes")) {
            im24HourClock = true;
        }
        try {
            if (!im24HourClock) {
                format = getVDFSession().getDateTimeStringFormat(
                        "form.date.formatter");
            } else {
                format = getVDFSession().getDateTimeStringFormat(
                        "form.date.formatter_24");
            }
        } catch (DSException e) {
            // fall back to the locale's default date/time pattern below
        }
        Locale dateFormatOrSessionLocale = 
                (dateFormatLocale != null) ? dateFormatLocale : locale;
        if ((format != null) && (format.length() != 0)
                && !format.startsWith("form")) {
            dateFormat = parseDateFormatString(format);
        } else {
            dateFormat = new String[] { ((SimpleDateFormat) DateFormat
                    .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                            dateFormatOrSessionLocale)).toLocalizedPattern() };
        }

        for (int i = 0; i < dateFormat.length; i++) {
            DateFormat df = new SimpleDateFormat(dateFormat[i],
                    dateFormatOrSessionLocale);
            df.setLenient(false);
            try {
                value = df.parse(str);
            } catch (ParseException pe) {
                continue; // do nothing, continue to next
            } catch (IllegalArgumentException iex) {
                continue; // do nothing, continue to next
            }
            if (value != null) {
                break;
            }
        }
        if (value == null) {
            throw new DSWebIllegalFormatException(name);
        }
        return value;
    }

    public static String[] parseDateFormatString(String string) {
        StringTokenizer st = new StringTokenizer(string, "|", false);
        List list = new ArrayList();
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        return (String[]) (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Get the time value of the named parameter.
     * 
     * @param name
     *            the name of the time value, the should be three parameters
     *            attached with the name and suffixes '_hour', '_minute',
     *            '_second'
     * @return the Integer value of the number of seconds as specified by the
     *         HTTP parameter with the given name, or null if it was not
     *         specified.
     */
    public Integer getTimeParameter(String name)
            throws DSWebIllegalFormatException {
        try {
            String parameter = getParameter(name + "_hour");
            if (parameter == null) {
                return null;
            }
            int theHour = Integer.parseInt(parameter);
            parameter = getParameter(name + "_minute");
            if (parameter == null) {
                return null;
            }
            int theMinute = Integer.parseInt(parameter);
            parameter = getParameter(name + "_second");
            int theSecond = 0;
            if (parameter != null) {
                theSecond = Integer.parseInt(parameter);
            }
            return new Integer(theHour * 60 * 60 + theMinute * 60 + theSecond);
        } catch (NumberFormatException e) {
            throw new DSWebIllegalFormatException(name);
        }
    }

    /**
     * Get the numeric value of the named parameter.
     * 
     * @param name
     *            the name of the numeric parameter.
     * @return the Integer value as specified by the HTTP parameter with the
     *         given name, or null if it was not specified.
     */
    public Integer getIntegerParameter(String name)
            throws DSWebIllegalFormatException {
        String intParam = getParameter(name);
        try {
            if ((intParam == null) || (intParam.length() == 0)) {
                return null;
            } else {
                return new Integer(intParam);
            }
        } catch (NumberFormatException e) {
            throw new DSWebIllegalFormatException(name);
        }
    }

    /**
     * Get the long numeric value of the named parameter.
     * 
     * @param name
     *            the name of the numeric parameter.
     * @return the Long value as specified by the HTTP parameter with the given
     *         name, or null if it was not specified.
     */
    public Long getLongIntegerParameter(String name)
            throws DSWebIllegalFormatException {
        String longParam = getParameter(name);
        try {
            if ((longParam == null) || (longParam.length() == 0)) {
                return null;
            } else {
                return new Long(longParam);
            }
        } catch (NumberFormatException e) {
            throw new DSWebIllegalFormatException(name);
        }
    }

    /**
     * Get the decimal numeric value of the named parameter.
     * 
     * @param name
     *            the name of the numeric parameter.
     * @return the Decimal value as specified by the HTTP parameter with the
     *         given name, or null if it was not specified.
     */
    public BigDecimal getBigDecimalParameter(String name)
            throws DSWebIllegalFormatException {
        String decimalParam = getParameter(name);
        try {
            if ((decimalParam == null) || (decimalParam.length() == 0)) {
                return null;
            } else {

                String decimalSeparatorVal = AmberUtility
                        .getDecimalSeperator(locale);
                if (decimalSeparatorVal != null
                        && !decimalSeparatorVal.equals("")) {

                    // a '.' is only allowed when it is the locale's
                    // decimal separator
                    if (decimalParam != null
                            && decimalParam.indexOf(".") != -1
                            && !decimalSeparatorVal.equals(".")) {
                        throw new NumberFormatException();
                    }

                    // replace the locale's decimal separator with '.'
                    if (decimalParam != null
                            && decimalParam.indexOf(decimalSeparatorVal) != -1) {
                        decimalParam = decimalParam.replace(
                                decimalSeparatorVal, ".");
                    }
                }

                BigDecimal result = new BigDecimal(decimalParam);
                return result;
            }
        } catch (NumberFormatException e) {
            throw new DSWebIllegalFormatException(name);
        }
    }

    /**
     * Get the numeric value of the named parameter.
     * 
     * @param name
     *            the name of the numeric parameter.
     * @return the Float value as specified by the HTTP parameter with the given
     *         name, not throwing exception if it was not specified.
     */
    public Float getFloatParameter(String name)
            throws DSWebIllegalFormatException {
        String floatParam = getParameter(name);
        try {
            if ((floatParam == null) || (floatParam.length() == 0)) {
                return null;
            } else {

                String decimalSeparatorVal = AmberUtility
                        .getDecimalSeperator(locale);
                if (decimalSeparatorVal != null
                        && !decimalSeparatorVal.equals("")) {

                    // a '.' is only allowed when it is the locale's
                    // decimal separator
                    if (floatParam != null && floatParam.indexOf(".") != -1
                            && !decimalSeparatorVal.equals(".")) {
                        throw new NumberFormatException();
                    }

                    // replace the locale's decimal separator with '.'
                    if (floatParam != null
                            && floatParam.indexOf(decimalSeparatorVal) != -1) {
                        floatParam = floatParam.replace(decimalSeparatorVal,
                                ".");
                    }
                }

                return new Float(floatParam);
            }
        } catch (NumberFormatException e) {
            throw new DSWebIllegalFormatException(name);
        }
    }

    /**
     * Get the value of the named boolean parameter.
     * 
     * @param name
     *            the name of the boolean parameter.
     * @return the Boolean value as specified by the HTTP parameter with the
     *         given name, not throwing exception if it was not specified.
     */
    public Boolean getBooleanParameter(String name) {
        String exist = getParameter(name);
        if ((exist == null) || (exist.length() == 0)) {
            return null;
        } else {
            return Boolean.valueOf(exist);
        }
    }

    public String getId() {
        return this.sessionId;
    }

    /**
     * Return the transaction token associated with this request.
     * 
     * @return the transaction token associated with this request.
     */
    public long getTransactionToken() {
        return parseTransactionToken(getParameter(TRAN_TOKEN));
    }

    protected long parseTransactionToken(String date) {
        if (date == null) {
            return 0;
        }

        try {
            return Long.parseLong(date);
        } catch (NumberFormatException e) {
            mLogger.error("Unable to parse TRAN_TOKEN " + date + " as long "
                    + e);
            return 0;
        }
    }

    /**
     * Return the "inherit" property of a field with a state property.
     * 
     * @return the "inherit" property of a field with a state property.
     */
    public String getInherit() {
        return getParameter(INHERIT);
    }

    /**
     * Return the name of the DSClass to instantiate.
     * 
     * @return the name of the DSClass to instantiate.
     */
    public String getClassname() {
        return getParameter(CLASSNAME);
    }

    /**
     * Returns the query string for this client request
     */
    public String getQueryString() {
        return queryString;
    }

    /**
     * Returns the request URI for this client request
     */
    public String getRequestURI() {
        return request.getRequestURI();
    }

    /**
     * Set the last query for this user.
     */
    public void setLastQuery(String queryString) {
        HttpSession hs = request.getSession();
        hs.setAttribute(LAST_QUERY_KEY, queryString);
    }

    /**
     * Return the last query for this user.
     */
    public String getLastQuery() {
        HttpSession hs = request.getSession();
        return (String) hs.getAttribute(LAST_QUERY_KEY);
    }

    /**
     * Return the bookmark for this user.
     */
    public String getBookmark() {
        HttpSession hs = request.getSession();
        return (String) hs.getAttribute(BOOKMARK);
    }

    /**
     * Set the status of the response to be sent to the client.
     * 
     * @param status
     *            the HTTP status.
     * @see javax.servlet.http.HttpServletResponse#setStatus(int)
     */
    public void setResponseStatus(int status) {
        response.setStatus(status);
    }

    /**
     * Redirect to the vdf specified by the vdf_results argument.
     * 
     * @param bookmarkName
     *            location to redirect to if no vdf_results was given.
     * @param defaultVDF
     *            the name of the vdf used if neither vdf_results nor a
     *            location was given.
     * @param result
     *            actual result arguments.
     */
    public void redirectTo(String bookmarkName, String defaultVDF, String result)
            throws DSWebException {
        String vdf_name = getParameter("vdf_results");
        if (vdf_name == null) {
            if (bookmarkName != null) {
                safeSendRedirectNoFunnyBusiness(bookmarkName); // send redirect
                // to bookmark.
                return;
            } else if (defaultVDF == null) {
                // redirect to the root dir of this context
                safeSendRedirectNoFunnyBusiness(request.getContextPath());
                return;
            } else {
                // use default VDF name
                vdf_name = defaultVDF;
            }
        }
        StringBuffer buf = new StringBuffer(getCommandBase());
        buf.append(vdf_name);
        if (result != null) {
            buf.append("/");
            buf.append(result);
        }
        safeSendRedirectNoFunnyBusiness(buf.toString());
    }

    /**
     * Redirect to the result of the specified command.
     * 
     * @param commandName
     *            the name of the command to redirect to.
     * @param arg
     *            the argument of the command to be invoked.
     */
    public void redirectTo(String commandName, String arg)
            throws DSWebException {
        redirectTo(commandName, new String[] { arg });
    }

    /**
     * Redirect to the result of the specified command.
     * 
     * @param commandName
     *            the name of the command to redirect to.
     * @param args
     *            the arguments of the command to be invoked.
     */
    public void redirectTo(String commandName, String[] args)
            throws DSWebException {
        String vdf_name = getParameter("vdf_results");
        if (vdf_name == null && commandName == null) {
            // redirect to the root dir of this context
            safeSendRedirectNoFunnyBusiness(request.getContextPath());
        } else {

            // Use vdf_results if it was specified, otherwise the command name

            StringBuffer buf = new StringBuffer(getCommandBase());
            if (vdf_name != null) {
                buf.append(vdf_name);
            } else if (commandName != null && commandName.startsWith("/")) {
                buf.append(commandName.substring(1));
            } else {
                buf.append(commandName);
            }
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    buf.append("/");
                    buf.append(args[i]);
                }
            }
            safeSendRedirectNoFunnyBusiness(buf.toString());
        }
    }

    /*
     * Send a redirect to the given location after UTF-8 percent encoding it.
     */
    private void safeSendRedirectNoFunnyBusiness(String redirect)
            throws DSWebSystemException {
        try {
            response.sendRedirect(Utils.UTF8PercentEncode(redirect));
        } catch (IOException ioe) {
            throw new DSWebSystemException(redirect, ioe);
        }
    }

    /**
     * Redirect to the bookmarked page.
     * <p>
     * Normally this is the cleanest way to leave a screen after a user command.
     */
    public void redirectToBookmarkedPage() throws DSWebException {
        String bookmark = (String) getHttpSession().getAttribute(BOOKMARK);
        if (bookmark != null && bookmark.startsWith("/"))
            bookmark = bookmark.substring(1, bookmark.length());
        sendRedirect(getCommandBase() + bookmark);
    }

    /**
     * Send redirect.
     * 
     * @param redirect
     *            redirection URL.
     */
    public void sendRedirect(String redirect) throws DSWebException {
        // Patch the redirectURL if it amounts to null
        if (redirect == null) {
            redirect = request.getContextPath();
        }
        safeSendRedirectNoFunnyBusiness(redirect);
    }

    /**
     * Forward the request to the specified location.
     * 
     * @param location
     * @exception ServletException
     * @exception IOException
     */
    public void realForward(String location) throws ServletException,
            IOException {
        servletContext.getRequestDispatcher(location).forward(
                request, response);
    }

    /**
     * Redirect the request to the specified location below the command url.
     * 
     * @param location
     * @exception ServletException
     * @exception DSWebException
     */
    public void forward(String location) throws ServletException, DSWebException {
        safeSendRedirectNoFunnyBusiness(request.getContextPath() + "/"
                + getCommandUrl() + location);
    }

    /**
     * Set the current vdf to be the vdf with the given vdf name==ID.
     */
    public void forwardTo(String vdfName, VDFSimpleObject result)
            throws DSWebException, DSException {
        VDF vdf = getVDFSession().lookupVDF(vdfName);
        if (vdf == null) {
            throw new VDFNotFoundException(vdfName);
        } else {
            forwardTo(vdf, result);
        }
    }

    /**
     * Set the current vdf to the specified vdf.
     */
    public void forwardTo(VDF vdf, VDFSimpleObject result)
            throws DSWebException, DSException {
        forwardTo(vdf, result, true);
    }

    private void forwardTo(VDF vdf, VDFSimpleObject result, boolean isValidUser)
            throws DSWebException, DSException {

        VDFSession vsession = this.getVDFSession();
        VDFRequestImpl vdfRequest = null;
        if (result == null) {
            vdfRequest = new VDFRequestImpl(vsession);
        } else {
            HashMap map = new HashMap();
            map.put("key", "handle");
            String handle = (String) result.get(map);
            if (handle != null) {
                vdfRequest = new VDFRequestImpl(vsession, result, handle);
            } else {
                vdfRequest = new VDFRequestImpl(vsession, result);
            }
        }
        printVDF(vdf, vdfRequest, isValidUser);
    }

    /**
     * Set the current vdf to be the vdf with the given vdf name==ID.
     */
    public void forwardTo(String vdfName, VDFSimpleObject result, Map argsMap)
            throws DSWebException, DSException {
        VDF vdf = getVDFSession().lookupVDF(vdfName);
        if (vdf == null) {
            throw new VDFNotFoundException(vdfName);
        } else {
            forwardTo(vdf, result, argsMap);
        }
    }

    /**
     * Set the current vdf to the specified vdf.
     */
    public void forwardTo(VDF vdf, VDFSimpleObject result, Map argsMap)
            throws DSWebException, DSException {
        forwardTo(vdf, result, true, argsMap);
    }

    /**
     * Set the current vdf to the specified vdf with the same VDFSimpleObject
     * but with the command arguments replaced by the given map.
     */
    public void forwardTo(VDF vdf, VDFSimpleObject result, boolean isValidUser,
            Map argsMap) throws DSWebException, DSException {
        VDFSession vsession = this.getVDFSession();

        VDFRequestImpl vdfRequest = null;
        if (result == null) {
            vdfRequest = new VDFRequestImpl(vsession);
        } else {
            HashMap map = new HashMap();
            map.put("key", "handle");
            String handle = (String) result.get(map);
            if (handle != null) {
                vdfRequest = new VDFRequestImpl(vsession, result, handle);
            } else {
                vdfRequest = new VDFRequestImpl(vsession, result);
            }
        }
        vdfRequest.reset_cmd_args(argsMap);
        printVDF(vdf, vdfRequest, isValidUser);
    }

    /**
     * Get the parent handle from the most recent breadcrumb. Return null if
     * it cannot be determined.
     */
    public DSHandle getParentHandleFromBreadcrumb(DSHandle subHandle)
            throws DSWebException, DSException {
        DSHandle parentHandle = null;
        try {
            ArrayList recentBreadcrumb = getMostRecentPreferredBreadcrumb();

            if (recentBreadcrumb != null) {
                int k = 0;
                if (k < recentBreadcrumb.size()) {
                    if (((DSObject) recentBreadcrumb.get(k)).getHandle()
                            .equals(subHandle)) {
                        // the object itself is the first entry, its parent follows
                        parentHandle = ((DSObject) recentBreadcrumb.get(k + 1))
                                .getHandle();
                    } else {
                        parentHandle = ((DSObject) recentBreadcrumb.get(k))
                                .getHandle();
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return parentHandle;
    }

    /**
     * Get the Handle from Breadcrumb if any objects present in recentBreadcrumb
     * return handle of the first object. return null if no objects available.
     */
    public DSHandle getHandleFromBreadcrumb() throws DSWebException,
            DSException {
        DSHandle handle = null;
        try {
            ArrayList recentBreadcrumb = getMostRecentPreferredBreadcrumb();

            if (recentBreadcrumb != null) {
                for (int k = 0; k < recentBreadcrumb.size(); k++) {
                    handle = ((DSObject) recentBreadcrumb.get(k)).getHandle();
                    break;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return handle;
    }

    /**
     * Get recently used breadcrumb from CircularQueue
     */
    private ArrayList getMostRecentPreferredBreadcrumb() {
        Queue theQueue = null;
        ArrayList breadcrumbPartsList = null;
        try {
            HttpSession httpSession = getVDFSession().getHttpSession();

            if (httpSession == null) {
                return null;
            }

            theQueue = (Queue) httpSession
                    .getAttribute("docushare.breadcrumbCircularQueue");
            if (theQueue != null) {
                breadcrumbPartsList = (ArrayList) theQueue
                        .queueRemoveMostRecent();
            }
        } catch (Exception e) {
            return null;
        }
        return breadcrumbPartsList;
    }

    /**
     * Default implementation of output a VDF to the output stream.
     */
    public void printVDF(VDF vdf, VDFRequestImpl vdfRequest, boolean isValidUser)
            throws DSWebException, DSException {
        if (!isValidUser) {
            vdfRequest.setIsTempLoginAdmin(true);
        }
        VDFSession vSession = getVDFSession();

        ConfigManager.getInstance().getDSConfig();
        OutputStreamWriter osw = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            osw = new OutputStreamWriter(baos, "UTF-8");
            vdf.print(osw, vSession, vdfRequest);
            osw.flush();

            // This code does the doXSLTFormsGet if 
            // XForms post-processing is required.
            if (!maybeDoXFormsGet(baos, request, response)) {
                // NORMAL case--regular HTML page output
                String contentType = vSession.getContentType();
                if (contentType == null) {
                    contentType = "text/html; charset=UTF-8";
                }
                String contentDisposition = vSession.getContentDisposition();
                OutputStream out = outputPreamble(contentType, contentDisposition, vSession);
                // 
                // Write the bytes in baos to out
                baos.writeTo(out);
                out.flush();
            }
        } catch (SAXException e) {
            throw new DSWebSystemException(e);
        } catch (IOException e) {
            throw new DSWebSystemException(e);
        } catch (URISyntaxException e) {

            throw new DSWebSystemException(e);
        }
    }

    private boolean maybeDoXFormsGet(ByteArrayOutputStream baos, HttpServletRequest request,
                HttpServletResponse response)
            throws DSWebSystemException, DSException,
            IOException, URISyntaxException, SAXException {

        VDFSession vSession = getVDFSession();
        boolean isXFormsRequired = vSession
                .getXFormsPostProcesssingRequired();

        // If we don't need to post-process with XForms, return immediately
        if (!isXFormsRequired) {
            return false;
        }

        // If the user agent has negotiated native XForms processing,
        // let the browser deal with it.
        if (xformsNegotiated()) {
            return false;
        }

        String xformsProcessor = vSession.getXFormsProcessorRequested();
        if (request.getParameter("usexsltforms") != null) {
            xformsProcessor = "xsltforms";
        } else if (request.getParameter("viewsource") != null) {
            xformsProcessor = "none";
        }

        // Default is none
        if (xformsProcessor == null) {
            xformsProcessor = "none";
            return false;
        }

        // If "none" was explicitly requested, we're done.
        if (xformsProcessor.equals("none")) {
            return false;
        }

        // Otherwise do the XSLTForms post-processing.
        doXSLTFormsGet(baos, request, response);
        return true;
    }
    
    private OutputStream outputPreamble(String contentType, String contentDisposition,
                VDFSession vdfSession) throws IOException {
        if (contentType.indexOf("charset=") == -1) {
            contentType += ";charset=UTF-8";
        }
        
        boolean wouldLikeXMLDeclaration = false;
        boolean forceXMLDeclaration = false;
        
        if (xformsNegotiated() ||  "true".equals(request.getParameter("viewsource"))) {
            // Generate well-formed XML so that the user agent can parse it
            if (contentType == null) {
                contentType = "application/xhtml+xml";
            }
            if (isXmlContentType(contentType)) {
                forceXMLDeclaration = true;
            }
        } else {
            if (contentType.startsWith("application/xhtml+xml")) {
                // Browsers without native XForms support get XHTML
                // served as HTML.
                contentType = "text/html";
                wouldLikeXMLDeclaration = true;
            } else if (isXmlContentType(contentType)) {
                forceXMLDeclaration = true;
            }
        }

        if (contentType.indexOf("charset=") == -1) {
            contentType += ";charset=UTF-8";
        }
        response.setContentType(contentType);
        if (contentDisposition != null) {
            response.setHeader("Content-Disposition", contentDisposition);
        }
        OutputStream out = response.getOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(out, "UTF-8");
        
        // We're paying attention to preference not to include XML declaration on MSIE
        if ((forceXMLDeclaration 
                || (wouldLikeXMLDeclaration && (!omitXMLDeclaration())))
                && (!vdfSession.isIllDefinedDoctype())) {
        
            osw.write("<?xml version=\"1.0\"?>\n");
        }
        if ((!vdfSession.isIllDefinedDoctype())
                && vdfSession.getDoctypePublic() != null) {
        
            osw.write("<!DOCTYPE html PUBLIC \"");
            osw.write(vdfSession.getDoctypePublic());
            osw.write("\"");
            if (vdfSession.getDoctypeSystem() != null) {
                osw.write(" \"");
                osw.write(vdfSession.getDoctypeSystem());
                osw.write("\"\n");
            }
            osw.write(">\n");
        }
        osw.flush();
        return out;
    }
    
    /**
     * Display the error page of the given DSWebException, or send the error
     * as an XML document.
     * 
     * @param exception
     *            the exception which needs to be reported.
     * @param wantXMLErrors
     *            whether the error is reported as an XML document.
     */
    public void printException(DSWebException exception, boolean wantXMLErrors) {

        DSSession localSession = null;
        boolean isValidUser = true;
        try {
            if (dssession != null) {
                vdfSession = new VDFSession(dssession, vdfManager, request);
                vdfSession.setWebRequest(this);
                // Check to see if we are using the Admin session
                if (this.dssession.equals(this.getAdminSession()))
                    isValidUser = false;
            } else { // we only arrive here if there is an error in initial
                // preconditions,
                // before user logs in or other error results in null dssession

                // Use the admin session instead
                localSession = this.getAdminSession();
                // Make sure the locale is set so that errors are reported
                // properly.
                localSession.setLocale(this.locale);
                vdfSession = new VDFSession(localSession, vdfManager, request);
                dssession = localSession;

                isValidUser = false;
                vdfSession.setWebRequest(this);
            }

            if (wantXMLErrors) {
                Element errorElement = new Element("error");
                errorElement.setAttribute("name", exception.getClass()
                        .getName());
                if (getHandle() != null) {
                    errorElement
                            .setAttribute("handle", getHandle().toString());
                }
                if ((exception.detail != null)
                        && (exception.detail instanceof DSException)) {
                    errorElement.setAttribute("errorCode", String
                            .valueOf(((DSException) exception.detail).errorCode));
                }
                String vdfName = exception.getErrorPageName();
                if (vdfName != null) {
                    errorElement.setAttribute("vdfName", vdfName);
                }
                String message = exception.getLocalizedMessage(locale);
                if (message != null) {
                    errorElement.addContent(new Element("message")
                            .addContent(message));
                }

                Map parameterMap = exception.getParameterMap(locale);
                if (parameterMap != null) {
                    Element parametersElement = new Element("parameters");
                    Iterator it = parameterMap.keySet().iterator();
                    while (it.hasNext()) {
                        String parameterName = (String) it.next();
                        String parameterValue = parameterMap.get(parameterName)
                                .toString();
                        parametersElement.addContent(new Element(parameterName)
                                .addContent(parameterValue));
                    }
                    errorElement.addContent(parametersElement);
                }
                Document d = new Document(errorElement);
                respondXMLDocument(d);
            } else {
                String vdfName = exception.getErrorPageName();
                VDF vdf = vdfSession.lookupVDF(vdfName);

                if (vdf == null) {
                    throw new Error("Error in error handler: VDF for "
                            + "exception " + exception.getClass().getName()
                            + " does not exist: " + vdfName);
                }

                // Get the detail map and check if portal style or not.
                Map parameterMap = exception.getParameterMap(locale);
                
                if (vdfName.equalsIgnoreCase("AuthorizationError")) {
                    HttpSession httpSess = vdfSession.getHttpSession();
                    String portalStyleStr = (String) httpSess.getAttribute("portalStyle");
                    if ((portalStyleStr!=null)&&(portalStyleStr.length()>0))
                    {
                        if (parameterMap == null)
                        {
                            parameterMap = new HashMap();
                        }
                        // Setup back link for jsr168.
                        parameterMap.put("jsr168BookMark", request.getPathInfo());
                    }
                }
                
                if (parameterMap != null) {
                    forwardTo(vdf, new VDFSimpleObject(parameterMap), isValidUser);
                } else {
                    forwardTo(vdf, new VDFSimpleObject(), isValidUser);
                }
            }
        } catch (DSWebException e) {
            mLogger.error("Unable to report exception: " + "exception: "
                    + exception.getClass().getName() + " with this message: "
                    + exception.getMessage(), exception);
            carefullyReportErrorInPrintVDF(e);
        } catch (DSException e) {
            mLogger.error("Unable to report exception: " + "exception: "
                    + exception.getClass().getName() + " with this message: "
                    + exception.getMessage(), exception);
            carefullyReportErrorInPrintVDF(e);
        } catch (Exception e) {
            mLogger.error("Unable to report exception: " + "exception: "
                    + exception.getClass().getName() + " with this message: "
                    + exception.getMessage(), exception);
            e.printStackTrace();
            mLogger.error("printError cannot print VDF: " + "got this "
                    + "exception: " + e.getClass().getName()
                    + " with this message: " + e.getMessage(), e);
            carefullyReportErrorInPrintVDF(e);
        }
    }

    private Locale getDateFormatLocale() {
        Locale dateFormatLocale = null;
        try {
            dateFormatLocale = getVDFSession().getDateFormatLocale();
        } catch (DSException ignore) {
            // ignore exception and stick to the already set locale
        }

        if (dateFormatLocale == null) {
            return locale;
        } else {
            return dateFormatLocale;
        } 
    }
    
    
    void doXSLTFormsGet(ByteArrayOutputStream baos, HttpServletRequest request, 
                HttpServletResponse response) 
                throws DSWebSystemException, DSException, IOException, 
                URISyntaxException, SAXException {             
        response.setContentType("application/xml; charset=UTF-8");
        OutputStream out = response.getOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(out, "UTF-8");
        String base = ConfigManager.getInstance().getDSConfig()
                .getUrlAmberBase();
        
        osw.write("<?xml version=\"1.0\"?>\n");
        osw.write(String.format("<?xml-stylesheet href=\"%sxsltforms/xsltforms.xsl\" type=\"text/xsl\"?>\n", base));
        osw.write("<?css-conversion no?>\n");
        String localeString = getDateFormatLocale().toString();

        if (!caseSensitiveLocalesXforms.parallelStream().anyMatch(localeString::contains)) {
            localeString = localeString.replace("-", "_").toLowerCase();
        }
        if (request.getParameter("xsltformsdebug") != null) {            
            osw.write(String.format("<?xsltforms-options debug=\"yes\" lang=\"%s\" css=\"no\"?>\n", localeString));        
        } else {            
            osw.write(String.format("<?xsltforms-options debug=\"no\" lang=\"%s\" css=\"no\"?>\n", localeString));
        }        
        osw.flush();
        baos.writeTo(out); 
        out.flush();
    }

    private void addBaseURI(HttpServletRequest request) {
        String baseURI = (String) request.getAttribute(SERVER_URL);
        if ((baseURI != null) && (baseURI.length() > 0)) {
            // We should already have this set, so just return
            return;
        }
        // Compute the baseURI and cache it in the HttpServletRequest
        StringBuffer baseURIBuf = new StringBuffer();
        String serverName = request.getServerName();
        String scheme = request.getScheme();
        baseURIBuf.append(scheme);
        baseURIBuf.append("://");
        baseURIBuf.append(serverName);
        // Append the port unless it is the default one for http or https
        int port = request.getServerPort();
        if ((port != 80 && "http".equalsIgnoreCase(scheme))
                || (port != 443 && "https".equalsIgnoreCase(scheme))) {
            baseURIBuf.append(":");
            baseURIBuf.append(port);
        }
        baseURIBuf.append(getDSConfig().getUrlAmberBase());
        baseURI = baseURIBuf.toString();

        request.setAttribute(SERVER_URL, baseURI);
    }

    private boolean omitXMLDeclaration() {
        String userAgent = request.getHeader("User-Agent");
        if (userAgent == null) {
            return false;
        }
        // Only MSIE gets the XML declaration omitted; Opera and
        // Gecko-based browsers keep it.
        if (userAgent.indexOf("Opera") != -1) {
            return false;
        }
        if (userAgent.indexOf("Gecko") != -1) {
            return false;
        }
        if (userAgent.indexOf("MSIE") != -1) {
            return true;
        }
        return false;
    }

    /**
     * Return true if the content type names an XML media type.
     */

    protected boolean isXmlContentType(String contentType) {
        return ((contentType != null) && ((contentType.indexOf("/xml") != -1) || (contentType
                .indexOf("+xml") != -1)));
    }

    /**
     * Return true if the user agent processes XForms natively (PicoForms,
     * X-Smiles). Return false on Gecko-based browsers, MSIE, and Opera.
     */
    public boolean xformsNegotiated() {
        String userAgent = request.getHeader("User-Agent");
        
        if (userAgent == null) {            
            return false;
        }
        if (userAgent.indexOf("Opera") != -1) {
            return false;
        }
        if (userAgent.indexOf("Gecko") != -1) {
            return false;
        }
        if (userAgent.indexOf("MSIE") != -1) {
            return false;
        }
        if (userAgent.indexOf("PicoForms") != -1) {
            return true;
        }
        if (userAgent.indexOf("X-Smiles") != -1) {
            return true;
        }        
        return false;        
    }

    private void carefullyReportErrorInPrintVDF(Exception e) {
        mLogger.error("WebRequest.forwardTo", e);
        response.setContentType("text/plain");
        try {
            PrintWriter out = response.getWriter();
            out.println(e.getMessage());
            e.printStackTrace(out);
            out.flush();
        } catch (Exception e2) {
            mLogger.error("WebRequest.forwardTo: error "
                    + "reporting error to HTTP client", e2);
        }
    }

    /**
     * Send a JDOM Document to the client.
     * 
     * @param document
     *            the JDOM Document.
     * @exception IOException
     */
    public void respondXMLDocument(Document document) throws IOException {
        HttpServletResponse r = getHttpResponse();
        r.setContentType("application/xml; charset=UTF-8");
        OutputStream os = r.getOutputStream();
        XMLOutputter outputter = null;
        Format format = Format.getRawFormat();
        format.setLineSeparator("\n");

        outputter = new XMLOutputter(format);
        outputter.output(document, os);
        os.close();
        return;
    }

    /**
     * Send the contents of a DSContentElement to the client.
     * 
     * @param src
     *            the DSContentElement to send.
     * @param type
     *            the mime type of this content.
     * @exception DSWebException
     */
    public void sendBinary(DSContentElement src, String type)
            throws DSWebException {
        if (src == null) {
            throw new NullPointerException();
        }

        String range = request.getHeader("Range");
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("WebRequest.sendBinary: here's range: "
                    + request.getHeader("Range"));
        }
        try {
            if (range == null) {
                // Common path--just send the file data as it was found
                src.open();
                long contentLength = src.getContentLength();

                // Before opening the stream, send the mime type and the size.
                response.setContentType(type);
                response.addHeader("Content-Length", Long
                        .toString(contentLength));

                // Tell the browser that we accept partial
                // file requests
                response.addHeader("Accept-ranges", "bytes");
                OutputStream out = null;
                InputStream in = null;
                int bytesWritten = 0;
                try {
                    int bufLen = 32 * 1024;
                    byte[] buf = new byte[bufLen];
                    int actuallyRead = 0;
                    if (src.getLocalFileName() == null) {
                        in = new BufferedInputStream(src);
                    }
                    else {
                        src.close(false);
                        in = new BufferedInputStream(new FileInputStream(
                                new File(src.getLocalFileName())));
                    }
                    try {
                        out = response.getOutputStream();
                        response.setBufferSize(bufLen);
                        while ((actuallyRead = in.read(buf, 0, bufLen)) != -1) {
                            out.write(buf, 0, actuallyRead);
                        }
                        out.flush();
                    } catch (Exception e) {
                        mLogger.info("WebRequest.sendBinary: got this "
                                + "exception: " + e.getClass().getName()
                                + " with this message: '" + e.getMessage()
                                + "', while doing " + "normal writes, having "
                                + "done " + bytesWritten + " bytes ");
                    }
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (Exception e) {
                        mLogger.info("WebRequest.sendBinary: "
                                + "got this exception: " + e.getClass().getName()
                                + " with this message: '" + e.getMessage()
                                + "', while doing " + "normal cleanup");
                        return;
                    }
                }
            } else {
                if (mLogger.isDebugEnabled()) {
                    mLogger
                            .debug("WebRequest.sendBinary: about to send a "
                                    + "range of bytes of type " + type);
                }
                byteRange[] ranges = getByteServingRanges(range);
                // Do the normal HTTP GET byte serving headers
                response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
                // Tell the browser that we accept partial file requests
                response.addHeader("Accept-ranges", "bytes");
                response.setContentType("multipart/x-byteranges; "
                        + "boundary=multipart-boundary");

                // Write out the ranges
                OutputStream out = null;
                InputStream in = null;
                try {
                    String rangeValue = null;
                    final String crlf = "\r\n";
                    src.open();
                    long contentLength = src.getContentLength();
                    long pos = 0;
                    try {
                        out = new BufferedOutputStream(response.getOutputStream());
                        for (int i = 0; i < ranges.length; i++) {
                            long startRange = ranges[i].start;
                            long endRange = ranges[i].end;
                            // If the end is -1, then we got a format of 876-
                            // so we have to take from 876 to the end
                            if (endRange == -1) {
                                endRange = contentLength - 1;
                            }
                            
                            // If the start is -1, then we got a format of -500,
                            // so we have to take the last 500 bytes
                            else if (startRange == -1) {
                                startRange = contentLength - endRange;
                                endRange = contentLength - 1;
                            }
                            
                            // Write out the beginning, which has the
                            // boundary, content type, and range info
                            String boundaryValue = crlf 
                                    + "--multipart-boundary" + crlf;
                            String typeValue = "Content-type: " + type + crlf;
                            // Explicitly reverse engineer what we want
                            // in the content range header
                            rangeValue = "Content-Range: bytes "
                                    + Long.toString(startRange) + "-"
                                    + Long.toString(endRange) + "/" 
                                    + Long.toString(contentLength)
                                    + crlf + crlf;

                            // Actually write out this stuff
                            out.write(boundaryValue.getBytes());
                            out.write(typeValue.getBytes());
                            out.write(rangeValue.getBytes());

                            // Got to be explicit about how much to write
                            long size = endRange - startRange + 1;
                            if (mLogger.isDebugEnabled())
                                mLogger.debug("At pos=" + pos
                                        + ".  Want size = " + size
                                        + ".  Doing range: " + rangeValue);
                            // If we're behind ourselves, then we can't serve
                            // the next range without reopening the input
                            // stream
                            if (pos > startRange) {
                                src.close(false);
                                src.open();
                                pos = 0;
                            }
                            // If we have to catch up through skipping,
                            // then do it
                            if ((startRange - pos) != 0) {
                                long skipThisAmount = startRange - pos;
                                while (skipThisAmount != 0) {
                                    long skipped = src.skip(skipThisAmount);
                                    skipThisAmount -= skipped;
                                    if (skipThisAmount != 0) {
                                        mLogger
                                                .debug("FOUND THE byte "
                                                        + "serving 'skip' BUG!!!"
                                                        + ": wanted to skip "
                                                        + (startRange - pos)
                                                        + " but skipped " 
                                                        + skipped + " instead");
                                    }
                                }
                            }
                            // Update our current position!
                            pos += (startRange - pos);

                            // Actually write out the bytes in this range
                            copyBytes(src, out, size);
                            
                            // Keep track of the number of bytes written
                            pos += size;
                        }
                        // Write out the trailer
                        String lastBoundary = crlf + "--multipart-boundary--" 
                                + crlf;
                        // Actually write out this last stuff
                        out.write(lastBoundary.getBytes());
                        out.flush();
                    } catch (Exception e) {
                        mLogger.info("WebRequest.sendBinary: got this exception: "
                                + e.getClass().getName()
                                + " with this message: '" + e.getMessage() 
                                + "', while doing range " + rangeValue);
                    }
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                        src.close(false);
                    } catch (Exception e) {
                        mLogger.info("WebRequest.sendBinary: got this exception: "
                                + e.getClass().getName()
                                + " with this message: '" + e.getMessage()
                                + "', while cleaning up byte "
                                + "serving output");
                        return;
                    }
                }
            }
        } catch (IOException ioe) {
            throw new DSWebSystemException("sendBinary", ioe);
        }
    }

    /**
     * Send the contents of a DSContentElement mp4 video to the client.
     * 
     * @param src
     *            the DSContentElement to send.
     * @param type
     *            the mime type of this content.
     * @param time
     *            the time when this mp4 file/version is modified.
     * @exception DSWebException
     */
    public void sendBinaryMp4(DSContentElement src, String type, long time)
        throws DSWebException {
    String RFC1123_DATE = "EEE, dd MMM yyyy HH:mm:ss zzz";
    if (src == null) {
        throw new NullPointerException();
    }

    String range = request.getHeader("Range");
    if (mLogger.isDebugEnabled()) {
        mLogger.debug("WebRequest.sendBinaryMp4: here's range: "
                + request.getHeader("Range"));
    }
    try {
        if (range == null) {
            // Common path--just send the file data as it was found
            src.open();
            long contentLength = src.getContentLength();

            // Before opening the stream, send the mime type and the size.
            response.setContentType(type);
            response.addHeader("Content-Length", 
                    Long.toString(contentLength));
            // Tell the browser that we accept partial
            // file requests
            response.addHeader("Accept-ranges", "bytes");
            response.addHeader("ETag", "W/\"" 
                    + Long.toString(contentLength) + "\"");

            OutputStream out = null;
            InputStream in = null;
            int bytesWritten = 0;
            try {
                int bufLen = 32 * 1024;
                byte[] buf = new byte[bufLen];
                int actuallyRead = 0;
                String lastModiStr = null;
                if (src.getLocalFileName() == null) {
                    in = new BufferedInputStream(src);
                    lastModiStr = formatDate(time);
                } else {
                    src.close(false);
                    in = new BufferedInputStream(new FileInputStream(
                            new File(src.getLocalFileName())));
                    lastModiStr = formatDate(new File(
                            src.getLocalFileName()).lastModified());
                }
                response.setHeader("Last-Modified", lastModiStr);
                try {
                    out = response.getOutputStream();
                    response.setBufferSize(bufLen);
                    while ((actuallyRead = in.read(buf, 0, bufLen)) != -1) {
                        out.write(buf, 0, actuallyRead);
                    }
                    response.setHeader("Content-Range", "bytes 0-"
                            + String.valueOf(bufLen) + "/" + contentLength);
                    out.flush();
                } catch (Exception e) {
                    mLogger.info("WebRequest.sendBinaryMp4: got this "
                            + "exception: " + e.getClass().getName()
                            + " with this message: '" + e.getMessage()
                            + "', while doing " + "normal writes, having "
                            + "done " + bytesWritten + " bytes ");
                }
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    mLogger.info("WebRequest.sendBinaryMp4: "
                            + "got this exception: " + e.getClass().getName()
                            + " with this message: '" + e.getMessage()
                            + "', while doing " + "normal cleanup");
                    return;
                }
            }
        } else {
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("WebRequest.sendBinaryMp4: about to send a "
                        + "range of bytes of type " + type);
            }
            byteRange[] ranges = getByteServingRanges(range);
            // Do the normal HTTP GET byte serving headers
            try {
                response.setBufferSize(outputBfSize);
            } 
            catch (IllegalStateException ignored) {
            }
            response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
            // Tell the browser that we accept partial file requests
            response.addHeader("Accept-ranges", "bytes");
            String lastModiStr = formatDate(time);
            response.setHeader("Last-Modified", lastModiStr);
            response.setContentType(type);

            // Write out the first range only
            OutputStream out = null;
            InputStream in = null;
            try {
                String rangeValue = null;
                if (src.getLocalFileName() == null) {
                    in = new BufferedInputStream(src);
                } else {
                    src.close(false);
                    in = new BufferedInputStream(new FileInputStream(
                            new File(src.getLocalFileName())));
                }
                src.open();
                long contentLength = src.getContentLength();
                long pos = 0;
                try {
                    out = new BufferedOutputStream(
                    response.getOutputStream());
                    int i = 0;
                    long startRange = ranges[i].start;
                    long endRange = ranges[i].end;
                    // If the end is -1, then we got a format of 876-
                    // so we have to take from 876 to the end
                    if (endRange == -1) {
                        endRange = contentLength - 1;
                    }
                    // If the start is -1, then we got a format of -500,
                    // so we have to take the last 500 bytes
                    else if (startRange == -1) {
                        startRange = contentLength - endRange;
                        endRange = contentLength - 1;
                    }
                    response.addHeader("ETag", 
                            "W/\"" 
                            + Long.toString(contentLength) 
                            + "\"");

                    //
                    // Explicitly reverse engineer what we want
                    // in the content range header
                    response.addHeader("Content-Range",
                        "bytes " + Long.toString(startRange) 
                        + "-" + Long.toString(endRange) 
                        + "/" + Long.toString(contentLength));
                    // Got to be explicit about how much to write
                    long size = endRange - startRange + 1;
                    response.addHeader(
                        "Content-Length", "" + size);
                    if (mLogger.isDebugEnabled())
                        mLogger.debug("sendBinaryMp4 At pos=" + pos
                            + ".  Want size = " + size
                            + ".  Doing range: " + rangeValue);

                    src.close(false);
                    src.open();
                    pos = 0;

                    // Actually write out the bytes in this range
                    IOException exception = copyRange(in, out, startRange,
                            endRange);
                    out.flush();
                    if (exception != null) {
                        throw exception;
                    }

            } catch (Exception e) {
                mLogger.info("WebRequest.sendBinaryMp4: got this "
                        + "exception: " + e.getClass().getName()
                        + " with this message: '" + e.getMessage()
                            + "', while doing range " + rangeValue);
                }
            } 
            finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    src.close(false);
                } 
                catch (Exception e) {
                    mLogger.info("WebRequest.sendBinaryMp4: "
                            + "got this exception: " + e.getClass().getName()
                            + " with this message: '" + e.getMessage()
                            + "', while cleaning up byte "
                            + "serving output");
                    return;
                }
            }
        }
    } catch (IOException ioe) {
        throw new DSWebSystemException("sendBinaryMp4", ioe);
    }
}

    /**
    * Copy the specified range of the input stream to the output stream.
    * 
    * @param istream
    *            The input stream to read from
    * @param ostream
    *            The output stream to write to
    * @param start
    *            Start of the range which will be copied
    * @param end
    *            End of the range which will be copied
    */
    protected IOException copyRange(InputStream istream,
            OutputStream ostream, long start, long end) {

        long skipped = 0;
        try {
            skipped = istream.skip(start);
        } catch (IOException e) {
            return e;
        }
        if (skipped < start) {
            return new IOException("defaultservlet.skipfail skipped=" + skipped
                    + " start=" + start);
        }

        IOException exception = null;
        long bytesToRead = end - start + 1;

        byte buffer[] = new byte[outputBfSize];
        int len = buffer.length;
        while ((bytesToRead > 0) && (len >= buffer.length)) {
            try {
                len = istream.read(buffer);
                if (bytesToRead >= len) {
                    ostream.write(buffer, 0, len);
                    bytesToRead -= len;
                } else {
                    ostream.write(buffer, 0, (int) bytesToRead);
                    bytesToRead = 0;
                }
            } catch (IOException e) {
                exception = e;
                len = -1;
            }
            if (len < buffer.length) {
                break;
            }
        }
        return exception;

    }

    /**
     * Utility method for format date in RFC1123 format.
     * 
     * @param date
     *            long type of date to format.
     * @return String format of the date in RFC1123 format.
     */
    String formatDate(long date) {

        SimpleDateFormat format = new SimpleDateFormat (RFC1123_DATE, Locale.US);
        format.setTimeZone(GMT);
        return format.format(new Date (date));

    }

    /**
     * Copy up to total bytes from the content element to the output stream.
     */
    private void copyBytes(DSContentElement src, OutputStream out, long total)
            throws IOException {
        int bufLen = 32 * 1024;
        byte[] buf = new byte[bufLen];
        int actuallyRead = 0;
        while (actuallyRead < total) {
            // How much should we read this time?
            int bytesToRead = (int) Math.min(bufLen, total - actuallyRead);
            int bytesThisBuffer = src.read(buf, 0, bytesToRead);
            if (bytesThisBuffer == -1) {
                break;
            }
            out.write(buf, 0, bytesThisBuffer);
            // Accumulate this to see how many bytes we've written
            actuallyRead += bytesThisBuffer;
        }
        out.flush();
    }

    /**
     * Parse the byte-serving range string from the HTTP header's "Range"
     * request field. The string ought to look like this "bytes=0-499". But we
     * should cope with several deviations from this.
     * 
     * @param rangeString
     *            The value of the Range variable.
     * @return byteRanges The list of byteRanges represented by the Range
     *         variable.
     * @throws NumberFormatException
     */
    private byteRange[] getByteServingRanges(String rangeString)
            throws NumberFormatException {
        String realRangeString = null;
        // Accept the range string even without the "bytes=" prefix
        if (rangeString.startsWith("bytes=")) {
            realRangeString = rangeString.substring(6);
        } else {
            realRangeString = rangeString;
        }

        StringTokenizer st = new StringTokenizer(realRangeString, ", ", false);
        ArrayList byteRangeStrings = new ArrayList();
        while (st.hasMoreTokens()) {
            byteRangeStrings.add(st.nextToken());
        }

        byteRange[] ranges = new byteRange[byteRangeStrings.size()];
        for (int i = 0; i < byteRangeStrings.size(); i++) {
            String nextString = (String) byteRangeStrings.get(i);

            // The following two lines assume that each range
            // contains exactly one '-'
            String firstString = nextString.substring(0, nextString
                    .indexOf("-"));
            String secondString = nextString.substring(nextString.indexOf("-") + 1, nextString.length());
            int startRange = -1;
            int endRange = -1;
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("First string: " + firstString + ", second: "
                        + secondString);
            }
            if ((firstString != null) && (firstString.length() > 0)) {
                startRange = Integer.parseInt(firstString);
            }
            if ((secondString != null) && (secondString.length() > 0)) {
                endRange = Integer.parseInt(secondString);
            }
            ranges[i] = new byteRange(startRange, endRange);
        }
        return ranges;
    }

    /**
     * Find the MIME type for a DSContentElement.
     *
     * @param contentElement the content element whose MIME type we want
     * @return the MIME type or "application/octet-stream" if none found
     */
    public String getMimeType(DSContentElement contentElement) throws DSException {

        String filename = contentElement.getPreferredFileName();
        String suffix;

        if (filename == null) {
            return "application/octet-stream";
        }

        DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
        if (dsconfig.enableGuessMimetype(dssession)) {
            DSFileInfo info = DSFileUtil.getFileInfo(contentElement);
            if (info != null) {
                String mimeType = info.getMimeType();
                if (mimeType != null) {
                    return mimeType;
                }
            }
        }

        suffix = filename.trim();
        int separatorLastIndex = suffix.lastIndexOf(File.pathSeparator);

        if (suffix.endsWith(File.pathSeparator)) {
            return "application/octet-stream";
        }

        if (separatorLastIndex > 0) {
            suffix = suffix.substring(separatorLastIndex + 1);
        }

        int pointLastIndex = suffix.lastIndexOf(".");

        if (suffix.endsWith(".")) {
            return "application/octet-stream";
        }
        if (pointLastIndex > 0) {
            suffix = suffix.substring(pointLastIndex + 1);
        }

        DSMimeType[] mimeTypes = (DSMimeType[]) dssession
                .getServerProperty("mimeTypes");

        for (int i = 0; i < mimeTypes.length; i++) {
            String[] exts = mimeTypes[i].getExtensions();
            if (exts != null) {
                for (int j = 0; j < exts.length; j++) {
                    if (suffix.toLowerCase().equals(exts[j].toLowerCase())) {
                        return mimeTypes[i].getType();
                    }
                }
            }
        }
        return "application/octet-stream";

    }

    /**
     * Log into the DocuShare server with the specified login information.
     * 
     * @param domain
     *            the domain of the login.
     * @param username
     *            the user's login user id.
     * @param password
     *            the user's login password.
     * @param isPersistent
     *            whether this password will be saved to a persistent cookie.
     * @return the authentication data.
     * @exception DSException
     */
    public HTTPServletDSSessionAuthData login(String domain, String username,
            String password, boolean isPersistent) throws DSWebException,
            DSException {
        DSSession newSession = null;
        return login(domain, username, password, isPersistent, null, newSession);
    }

    /**
     * Log into the DocuShare server with the specified login information.
     * 
     * @param domain
     *            the domain of the login.
     * @param username
     *            the user's login user id.
     * @param password
     *            the user's login password.
     * @param isPersistent
     *            whether this password will be saved to a persistent cookie.
     * @param theCredential
     *            the DSCredential credential of logged in user. It can be null
     *            and then will be retrieved from newSession.
     * @param newSession
     *            the session to login in; used for email pre-login.;
     * @return the authentication data.
     * @exception DSWebException
     */
    public HTTPServletDSSessionAuthData login(String domain, String username,
            String password, boolean isPersistent, DSCredential theCredential,
            DSSession newSession) throws DSWebException {
        DSCredential credential;
        boolean createdNewSession = false;
        HTTPServletDSSessionAuthData authData = null;

        try {
            if (newSession == null) {
                if ((this.dssession).equals(this.getAdminSession())) {
                    authData = DSSessionManager.getInstance()
                            .createSessionFromRequest(request, response,
                             domain, username, password, isPersistent, false);
                    if (authData != null) {
                        dssession = authData.getSession();
                    }
                    if (dssession == null) {
                        throw new DSAuthenticationException("");
                    }
                } else {
                    authData = DSSessionManager.getInstance()
                            .changeSessionLogin(request, response, domain,
                             username, password, isPersistent, (this.dssession));
                }

                newSession = dssession;
                createdNewSession = false;
            }

            if (theCredential == null) {
                credential = newSession.getCredential();
            } else {
                credential = theCredential;
            }

            if (!sessionId.equals(authData.getSessionId())) {
                // we have changed the sessions so remove the old one
                SessionDataManager.getInstance().removeAll(sessionId);
                DSSessionManager sessionMgr = DSSessionManager.getInstance();
                sessionMgr.removeCredential(sessionId);
                sessionId = authData.getSessionId();
            }
        } catch (AuthenticationException e) {
            mLogger.error("WebRequest.login AuthenticationException for "
                    + username + ": with this message: " + e.getMessage());
            throw new DSWebAuthenticationException(e.getMessage(), e);
        } catch (DirectoryException e) {
            mLogger.error("WebRequest.login DirectoryException for "
                    + username + ": with this message: " + e.getMessage());
            throw new DSWebAuthorizationException(e.getMessage(), e);
        } catch (DSAuthorizationException e) {
            mLogger
                    .error("WebRequest.login DSAuthorizationException for "
                            + username + ": with this message: "
                            + e.getMessage());
            throw new DSWebAuthorizationException(e.getMessage(), e);
        } catch (DSAuthenticationException e) {
            mLogger
                    .error("WebRequest.login DSAuthenticationException for "
                            + username + ": with this message: "
                            + e.getMessage());
            throw new DSWebAuthenticationException(e.getMessage(), e, 
                    isInactiveAccount(e));
        } catch (DSInvalidLicenseException e) {
            mLogger
                    .error("WebRequest.login DSInvalidLicenseException for "
                            + username + ": with this message: "
                            + e.getMessage());
            throw new DSWebInvalidLicenseException(e.getMessage(), e);
        } catch (DSLicenseException e) {
            mLogger.error("WebRequest.login DSLicenseException for "
                    + username + ": with this message: " + e.getMessage());
            throw new DSWebInvalidLicenseException(e.getMessage(), e);
        } catch (DSException e) {
            mLogger.error("WebRequest.login DSException for " + username
                    + ": with this message: " + e.getMessage());
            if (e.errorCode == 5) {
                throw new DSWebAccessPolicyException(e.getMessage(), e);
            } else if (e.errorCode == 34) {
                throw new DSWebInvalidLicenseException(e.getMessage(), e);
            } else if (e.errorCode == 37) {
                new Throwable("WebRequest throws PASSWORD_EXPIRED error")
                        .printStackTrace();
                throw new DSWebPasswordExpiredException();
            } else if (e.errorCode == 36) {
                new Throwable ("WebRequest throws TOO_MANY_FAILED_LOGINS error")
                        .printStackTrace();
                throw new DSWebTooManyFailedLoginsException();
            } else {
                throw new DSWebSystemException(e.getMessage(), e);
            }
        } catch (Exception e) {
            mLogger.error("WebRequest.login Exception for " + username
                    + ": with this message: " + e.getMessage());
            throw new DSWebSystemException(e.getMessage(), e);
        } finally {
            if (createdNewSession) {
                try {
                    newSession.close();
                } catch (DSException e) {
                }
            }
        }
        return authData;
    }

    /**
     * Returns true if a <code>DSException</code> indicates an inactive account
     * exception, and false otherwise.
     * 
     * @param dse
     *            <code>DSException</code> to check
     * @return true if dse indicates an inactive account exception, and false
     *         otherwise
     */
    private boolean isInactiveAccount (DSException dse) {
        Throwable currException = dse;
        while (currException != null) {
            if (!(currException instanceof DSException)) {
                return false; // If Throwable is not DSException, return false
            }
            if (((DSException)currException).getErrorCode() == 505) {
                return true;
            }
            currException = ((DSException)currException).detail;
        }
        return false;  
    }
    
    public void logout() {
        // Get the session id for removing session data
        HttpSession hs = request.getSession();
        hs.invalidate();

        SessionDataManager.getInstance().removeAll(sessionId);
        DSSessionManager.getInstance().removeCredential(sessionId);
        Cookie authCookie = new Cookie("AmberUser", "0");
        if (request.getContextPath().trim().length() == 0) {
            authCookie.setPath(getDSConfig().getUrlAmberBase());
        } else {
            authCookie.setPath(request.getContextPath());
        }
        authCookie.setMaxAge(0);
        authCookie.setVersion(0);
        response.addCookie(authCookie);

        try {
            // Record the logout in the access log
            dssession.addAccessEntry(500,
                    dssession.getLoginPrincipalHandle(), null, null);
        } catch (Exception ignored) {

        }
    }

    public abstract void close();

    /**
     * Returns the command's base URL (e.g., /docushare/dsweb/)
     */
    public String getCommandBase() {
        try {
            return getVDFSession().getCommandBase();
        } catch (Exception e) {
            return getCommandUrl();
        }
    }

    /**
     * Returns the command's base URL (e.g., /docushare/dsweb/)
     */
    public String getCommandBase(DSObject dsobject) throws DSException,
            DSAuthorizationException {
        try {
            return getVDFSession().getCommandBase(dsobject);
        } catch (Exception e) {
            return getCommandUrl();
        }
    }

    /**
     * Returns the command's base URL (e.g., /docushare/dsweb/)
     */
    public String getCommandBase(String space) throws DSException,
            DSAuthorizationException {
        try {
            return getVDFSession().getCommandBase(space);
        } catch (Exception e) {
            return getCommandUrl();
        }
    }

    /**
     * Return the command url from the configuration.
     */
    protected String getCommandUrl() {
        return getDSConfig().getUrlAmberCommand();
    }

    public void setVDFSession(VDFSession vdfSession) {
        this.vdfSession = vdfSession;
    }

    /**
     * Return a VDFSession. Create one if necessary.
     * 
     * @return a VDFSession.
     * @exception DSException
     */
    public VDFSession getVDFSession() throws DSException {
        if (vdfSession == null) {
            vdfSession = new VDFSession(dssession, vdfManager, sessionId, null,
                    request.getSession(), request, response);
            vdfSession.setWebRequest(this);
        }
        return vdfSession;
    }

    public VDFObject getVDFObject(DSObject dsobj) throws DSException,
            DSWebException {
        return getVDFSession().getVDFObject(dsobj);
    }

    public VDFObject getVDFObject(DSHandle dsHandle) throws DSException,
            DSWebException {
        return getVDFSession().getVDFObject(dsHandle);
    }

    public VDFObject getVDFObject(DSHandle dsHandle, DSSelectSet selectSet)
            throws DSException, DSWebException {
        return getVDFSession().getVDFObject(dsHandle, selectSet);
    }

    /**
     * Return the HTTP session associated with this request.
     * 
     * @return the HTTP session associated with this request.
     */
    public HttpSession getHttpSession() {
        return request.getSession(true);
    }

    /**
     * Return the HTTP request.
     */
    public HttpServletRequest getHttpRequest() {
        return request;
    }

    /**
     * Return the HTTP response.
     */
    public HttpServletResponse getHttpResponse() {
        return response;
    }

    public DSSession getAdminSession() {
        return (DSSession) request.getAttribute("AdminSession");
    }

    /**
     * Set the current redirect URL for this user.
     */
    public void setRedirectUrl(String path) {
        HttpSession hs = request.getSession();
        hs.setAttribute(REDIRECT_URL, path);
    }

    /**
     * Return the current redirect URL for this user.
     */
    public String getRedirectUrl() {
        HttpSession hs = request.getSession();
        String path = (String) hs.getAttribute(REDIRECT_URL);
        return path;
    }

    /**
     * Set the current redirect relative URL for this user.
     */
    public void setRedirectRelativeUrl(String path) {
        HttpSession hs = request.getSession();
        hs.setAttribute(REDIRECT_RELATIVE_URL, path);
    }

    /**
     * Return the current redirect relative URL for this user.
     */
    public String getRedirectRelativeUrl() {
        HttpSession hs = request.getSession();
        String path = (String) hs.getAttribute(REDIRECT_RELATIVE_URL);
        return path;
    }

    /**
     * mLogger debug statements.   These should be enabled only while debugging!
     */
    public void log(String s) {
        if (mLogger.isDebugEnabled()) {
            mLogger.debug(s);
        }
    }

    /**
     * Return a sort specification based on a string representation of sort key.
     * 
     * @param key
     *            a string representation of the sorting key.
     * @return a sort specification based on the key.
     */
    public DSSortSpec[] getSortSpec(String key) throws DSWebException {
        return getSortSpec(key, null);
    }

    /**
     * Return a sort specification based on a string representation of sort key
     * and order. If error, return null.
     * 
     * @param key
     *            a string representation of the sorting key.
     * @param order
     *            a string represents the order of the sort. ASCENDING or
     *            DESCENDING.
     * @return a sort specification based on the key.
     */
    public DSSortSpec[] getSortSpec(String key, String order)
            throws DSWebException {
        DSSortSpec[] sortSpecs = null;
        if (order == null || order.length() == 0) {
            if (key.equalsIgnoreCase("date")) {
                order = DESCENDING;
            } else {
                order = ASCENDING;
            }
        }
        int iorder = DESCENDING.equals(order) ? 1 : 0;

        if (key != null) {
            if (key.equals("title")) {
                sortSpecs = new DSSortSpec[] { new DSSortSpec("Object.title",
                        iorder) };
            } else if (key.equals("date")) {
                sortSpecs = new DSSortSpec[] { new DSSortSpec(
                        "Object.modified_date", iorder) };
            } else if (key.equals("date_ascending")) {
                sortSpecs = new DSSortSpec[] { new DSSortSpec(
                        "Object.modified_date", 0) };
            } else if (key.equals("type_and_title")) {
                sortSpecs = new DSSortSpec[] { new DSSortSpec("classname"),
                        new DSSortSpec("Object.title", iorder) };
            } else if (key.equals("type_and_date")) {
                sortSpecs = new DSSortSpec[] { new DSSortSpec("classname"),
                        new DSSortSpec("Object.modified_date", 1) };
            } else if (key.equals("title_reversed")) {
                sortSpecs = new DSSortSpec[] { new DSSortSpec("Object.title",
                        1) };
            } else if (key.equals("owner")) {
                sortSpecs = new DSSortSpec[] { new DSSortSpec(key, iorder) };
            } else if (key.equals("space")) {
                sortSpecs = new DSSortSpec[] { new DSSortSpec("Object.space",
                        iorder) };
            } else if (key.equals("type_and_size")) {
                sortSpecs = new DSSortSpec[] { new DSSortSpec("Object.size",
                        iorder) };
            } else {
                try {
                    int dotIndex = key.indexOf(".");
                    // check if key is <classname>.<propname>
                    if (dotIndex > -1) {
                        String className = key.substring(0, key.indexOf("."));
                        String shortPropName = key.substring(key.indexOf(".") + 1);
                        DSClass theClass = dssession.getDSClass(className);
                        if (theClass != null) {
                            DSPropDesc propDesc = theClass
                                    .getPropDesc(shortPropName);
                            if (propDesc != null) {
                                sortSpecs = new DSSortSpec[] { new DSSortSpec(
                                        key, iorder) };
                            }
                        }
                    }
                } catch (DSException ignore) {
                    // no sort specification for an unknown class
                }
            }
        }
        return sortSpecs;
    }

    /**
     * Set external session map.
     * 
     * @param sessionMap
     *            a map of sessions connecting with external servers
     */
    public void setExternalSession(Map sessionMap) {
        this.sessionMap = sessionMap;
    }

    /**
     * Get external session with its name string.
     * 
     * @param name
     *            the name of the external server.
     */
    public DSSession getExternalSession(String name) {
        return (DSSession) sessionMap.get(name);
    }

    /**
     * Set external server name.
     * 
     * @param serverName
     *            the name of the external session.
     */
    public void setExternalServerName(String serverName) {
        externalServerName = serverName;
    }

    /**
     * Get external server name.
     */
    public String getExternalServerName() {
        return externalServerName;
    }

    /**
     * Get the cached DSUser object for the logged in user. Use this method if
     * the logged in user is trying to acquire the object properties other
     * than just name.
     * 
     * @return the DSUser.
     * @exception DSException
     *                if a DSI call fails.
     */
    public DSUser getLoginPrincipal() throws DSException {
        if (loginPrincipal == null) {
            String[] props = { "isRMContributorEnabled",
                    "isRMCoordinatorEnabled", "canDeclareIfContributor",
                    "isRMAdminEnabled", "javascriptOn", "layoutDefaults",
                    "userLevel", "username", "last_name", "first_name",
                    "domain", "title", "last_whats_new", "pagingIncrement",
                    "useRichTextEdit" };
            DSSelectSet selectSet = new DSSelectSet(props);
            loginPrincipal = (DSUser) dssession.getObject(dssession
                    .getLoginPrincipalHandle(), selectSet);
        }
        return loginPrincipal;
    }

    /**
     * Get the handle of the logged in user.
     * 
     * @return the handle of the logged in user.
     */
    public DSHandle getLoginPrincipalHandle() throws DSException {
        if (loginPrincipal != null) {
            return getLoginPrincipal().getHandle();
        } else {
            return dssession.getLoginPrincipalHandle();
        }
    }

    /**
     * Checks whether or not a particular type of class/functionality is
     * licensed on the server.
     * 
     * @param args
     *            an hashmap containing key value pairs.
     * @return a boolean that signifies if the required class/functionality is
     *         licensed or not.
     */
    public boolean is_licensed(Map args) throws DSException,
            VDFInvalidArgumentException {

        // get the name of class/functionality as a String
        String key = (String) args.get("key");
        // if key = class then the type = class, we need to check for class
        // licensing.
        if (key.equals("class")) {
            DSClass c = dssession.getDSClass(Utils.getStringArg(args,
                    "class"));
            List available = Arrays.asList(dssession.getDSClasses(true));
            return available.contains(c);
        } else {
            // otherwise we are looking for a functionality
            return is_licensed(key);
        }
    }

    /**
     * Checks whether or not a particular functionality is licensed on the
     * server.
     * 
     * @param key
     *            a String containing the name of the functionality.
     * @return a boolean that signifies if the required functionality is
     *         licensed or not.
     */
    public boolean is_licensed(String key) throws DSException {

        return WebRequest.is_licensed(dssession, key);

    }

    public static boolean is_licensed(DSSession dssession, String key)
            throws DSException {

        if (key.equals("full_subscription_service"))
            return dssession.isEnabled(23L);

        else if (key.equals("basic_workflow_service"))
            return dssession.isEnabled(28L);

        else if (key.equals("full_workflow_service"))
            return dssession.isEnabled(29L);

        else if (key.equals("evaluation_key"))
            return dssession.isEnabled(33L);

        else if (key.equals("outlook_client"))
            return dssession.isEnabled(54L);

        else if (key.equals("sparrow_service"))
            return dssession.isEnabled(32L);

        else if (key.equals("email_integration"))
            return dssession.isEnabled(36L);

        else if (key.equals("archive_server"))
            return dssession.isEnabled(48L);

        else if (key.equals("archive_client")) {
            return dssession.isEnabled(64L)
                    && ((Boolean) dssession
                            .getServerProperty("enableArchiving"))
                            .booleanValue();
        }

        else if (key.equals("hosted_service"))
            return dssession.isEnabled(41L);

        else if (key.equals("full_text_search"))
            return dssession.isEnabled(129L);

        else if (key.equals("records_management"))
            return dssession.isEnabled(34L);

        else if (key.equals("nx"))
            return dssession.isEnabled(46L);

        else if (key.equals("dsupload_tool"))
            return dssession.isEnabled(37L);

        else if (key.equals("content_encryption"))
            return dssession.isEnabled(43L);

        else if (key.equals("file_cabinet_replacement"))
            return dssession.isEnabled(74L);

        else if (key.equals("spaces_enabled"))
            return dssession.isEnabled(67L);

        else if (key.equals("partitioned_content_stores"))
            return dssession.isEnabled(82L);

        else if (key.equals("site_document_count_quota"))
            return dssession.isEnabled(103L);

        else if (key.equals("cpx_document_count_quota"))
            return dssession.isEnabled(105L);

        else if (key.equals("docushare_document_count_quota"))
            return dssession.isEnabled(106L);

        else if (key.equals("education_edition"))
            return dssession.isEnabled(88L);
        
        else if (key.equals("enterprise_edition"))
            return dssession.isEnabled(107L);
        
        else if (key.equals("policy_manager"))
            return dssession.isEnabled(84L);
        
        else if (key.equals("document_connector"))
            return dssession.isEnabled(125L);

        else if (key.equals("connectkey"))
            return dssession.isEnabled(70L);

        else if (key.equals("print_and_email"))
            return dssession.isEnabled(107L);

        else if (key.equals("mobile_client"))
            return dssession.isEnabled(108L);

        else if (key.equals("basic_cmis"))
            return dssession.isEnabled(109L);
        
        else if (key.equals("advanced_cmis"))
            return dssession.isEnabled(110L);
        
        else if (key.equals("custom_solution_1"))
            return dssession.isEnabled(111L);
        
        else if (key.equals("custom_solution_2"))
            return dssession.isEnabled(112L);
         
        else if (key.equals("custom_solution_3"))
            return dssession.isEnabled(113L);

        else if (key.equals("custom_solution_4"))
            return dssession.isEnabled(114L);

        else if (key.equals("custom_solution_5"))
            return dssession.isEnabled(115L);

        else if (key.equals("custom_solution_6"))
            return dssession.isEnabled(116L);

        else if (key.equals("custom_solution_7"))
            return dssession.isEnabled(117L);

        else if (key.equals("custom_solution_8"))
            return dssession.isEnabled(118L);

        else if (key.equals("custom_solution_9"))
            return dssession.isEnabled(119L);

        else if (key.equals("custom_solution_10"))
            return dssession.isEnabled(120L);
        else if (key.equals("connectkey"))
            return dssession.isEnabled(70L);
        else if (key.equals("export_to_sharepoint"))
            return dssession.isEnabled(121L);
        else if (key.equals("report_generator"))
            return dssession.isEnabled(127L);
        else if (key.equals("content_rule_management"))
            return dssession.isEnabled(77L);
        else if (key.equals("document_viewer"))
            return dssession.isEnabled(78L);

        return false;
    }

    /**
     * Return a DocumentBuilder instance by getting the DocumentBuilderFactory.
     * This method tries to avoid creating new DocumentBuilder instances by
     * using a static member variable that is reset before returning.
     * 
     * @return DocumentBuilder instance
     */
    private static DocumentBuilder getPrivateDocumentBuilder() {
        if (privateDocumentBuilder == null) {
            try {
                privateDocumentBuilder = DOMUtil.getDocumentBuilderFactory()
                        .newDocumentBuilder();
            } catch (ParserConfigurationException pex) {
                pex.printStackTrace(System.out);
                System.out.println(pex.getMessage());
                throw new RuntimeException(pex.getMessage());
            }
        } else {
            privateDocumentBuilder.reset();
        }
        return privateDocumentBuilder;
    }

    /**
     * Calls 'newDocument' method on a cached DocumentBuilder instance.
     * 
     * @return the result
     * @see javax.xml.parsers.DocumentBuilder#newDocument()
     */
    public org.w3c.dom.Document newDocument() {
        return getPrivateDocumentBuilder().newDocument();
    }

    /**
     * Calls 'parse' method on a cached DocumentBuilder instance.
     * 
     * @param source
     *            to parse
     * @return the result
     * @see javax.xml.parsers.DocumentBuilder#parse(org.xml.sax.InputSource)
     */
    public org.w3c.dom.Document domParse(InputSource source)
            throws SAXException, IOException {
        return getPrivateDocumentBuilder().parse(source);
    }

    /**
     * Calls 'parse' method on a cached DocumentBuilder instance.
     * 
     * @param stream
     *            to parse
     * @return the result
     * @see javax.xml.parsers.DocumentBuilder#parse(java.io.InputStream)
     */
    public org.w3c.dom.Document domParse(InputStream stream)
            throws SAXException, IOException {
        return getPrivateDocumentBuilder().parse(stream);
    }

    /**
     * Calls 'parse' method on a cached DocumentBuilder instance.
     * 
     * @param uri
     *            to parse
     * @return the result
     * @see javax.xml.parsers.DocumentBuilder#parse(java.lang.String)
     */
    public org.w3c.dom.Document domParse(String uri) throws SAXException,
            IOException {
        return getPrivateDocumentBuilder().parse(uri);
    }

    /**
     * Calls 'parse' method on a cached DocumentBuilder instance.
     * 
     * @param file
     *            to parse
     * @return the result
     * @see javax.xml.parsers.DocumentBuilder#parse(java.io.File)
     */
    public org.w3c.dom.Document domParse(File file) throws SAXException,
            IOException {
        return getPrivateDocumentBuilder().parse(file);
    }

    /**
     * Sets the cookie acceptance cookie to true and expire about five years
     * from now.
     * 
     */
    public void setCookieAcceptance() {
        Cookie acceptanceCookie = new Cookie(ACCEPTANCE_COOKIE_NAME, "true");
        //
        // Set the max age of the cookie.
        // 60 secs/min, 60 mins/hour, 24 hours/day, 1826 days
        //
        acceptanceCookie.setMaxAge(60 * 60 * 24 * 1826);
        DSConfig config = ConfigManager.getInstance().getDSConfig();
        if (("https".equalsIgnoreCase(request.getScheme()))
                && (!config.getHttpsAllowInsecureCookies())) {
            // secure only if using https and secure cookies
            acceptanceCookie.setSecure(true);
        }
        if (request.getContextPath().trim().length() == 0) {
            acceptanceCookie.setPath(config.getUrlAmberBase());
        } else {
            acceptanceCookie.setPath(request.getContextPath());
        }
        acceptanceCookie.setVersion(0);
        response.addCookie(acceptanceCookie);
    }

    /**
     * Checks to see if a cookie representing a users acceptance of cookies has
     * been set yet, if so return true, otherwise return false.
     * 
     * @return boolean.
     */
    public boolean checkCookieAcceptance() {
        if (isSharePointWebpart()) {
            return true;
        } else {
            Cookie[] cookies = request.getCookies();
            if (cookies != null) {
                for (int x = 0; x < cookies.length; x++) {
                    if (cookies[x].getName().equals(ACCEPTANCE_COOKIE_NAME)
                            && cookies[x].getValue().equalsIgnoreCase("true")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * This method checks if the request coming from the webpart the return
     * value is true in case of webpart false otherwise.
     */
    public boolean isSharePointWebpart() {
        int index = -1;
        String portalType = request.getParameter("portalType");
        if (portalType != null) {
            index = portalType.indexOf("sharepointWP");
        }
        return (index != -1);
    }

    public String uri_encode(String value) throws DSWebOfficeException {
        String retVal = "";
        try {
            if (value != null && value.length() > 0) {
                String replacedValue = value.replace("/", "_").replace("\\", "_").replace("+", "_");
                // URL encode so that characters outside US-ASCII are supported.
                retVal = URLEncoder.encode(replacedValue, "utf-8").replace("+", "%20");
            }
        } catch (UnsupportedEncodingException e) {
            throw new DSWebOfficeException(e.getMessage(), e.getCause());
        }
        return retVal;
    }
}
