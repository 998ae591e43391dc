package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSInvalidLicenseException;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPasswordPolicyException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.api.AssociatedCollectionBean;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.amber.util.SpaceFilter;
import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.common.HTTPServletDSSessionAuthData;
import com.cymelia.docushare.common.ObjectRegistry;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.util.DOMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.command.WebCommand;
import jp.co.beltelio.docushare.amber.command.WebCommandFactory;
import jp.co.beltelio.docushare.amber.command.XMLPostable;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFRequestImpl;
import jp.co.beltelio.docushare.amber.vdf.VDF;
import jp.co.beltelio.docushare.amber.vdf.VDFManager;
import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.Method;
import jp.co.beltelio.docushare.webdav.servlet.DSWebdavConfig;

import org.jdom.input.DOMBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

  /**
   * Instance fields set during init are read by every request thread the container sends through
   * service, while the static flags and caches are shared by all instances of the class.
   */
  public class DSWebServlet extends HttpServlet
{
  
  /**
   * Several branches check isDebugEnabled or isTraceEnabled before building a message, so the
   * string concatenation is skipped when those levels are off.
   */
  public DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");
  /**
   * initDSService assigns this field together with amberDSService and amberCredentialMgr inside
   * one try that only logs failures, so they can still be null after init returns.
   */
  private ServletUtils servletUtils;
  private FederationUtils federationUtils;
  private AmberDSService amberDSService;
  private AmberCredentialMgr amberCredentialMgr;
  /**
   * isLegacyClient looks for this marker anywhere in the User-Agent, ignoring case, while the MSIE
   * and Mozilla markers below must appear at the very start of the header, with matching case.
   */
  private static final String USER_AGENT_DSSDK = "dsaxess";
  private static final String USER_AGENT_MSIE = "MSIE";
  private static final String USER_AGENT_MOZILLA = "Mozilla";
  /**
   * Prefixes that make a non-browser, non-legacy client count as an HTTP XML client in
   * isHttpXmlRequest; the test is startsWith, so a value such as "text/xml; q=0.9" also matches.
   */
  private static final String[] ACCEPT_XML_TYPES = {
      "text/xml",
      "application/xml"
  };
  private static final String METHODMGR_CLASS = "jp.co.beltelio.docushare.webdav.amber.HttpXmlMethodManager";

  /**
   * Passed to the VDFManager constructor in initVDFManager together with the templates directory;
   * the order of the entries is the lookup order given in the comments beside them.
   */
  private static final String[] VDF_PATHS =
  {
    "local",  // first, do a local lookup
    "system"  // then, do a system lookup
  };

  /**
   * convertArgs swaps this prefix for documentPrefix on the first argument, turning "File-1234"
   * into "Document-1234" and forcing a redirect.
   */
  private static final String filePrefix="File-";
  private static final String documentPrefix="Document-";

  // key for retrieving the web request
  public static final String VDF_WEB_REQUEST_KEY = "WebRequest";
  // key for retrieving the VDF session
  public static final String VDF_SESSION_KEY = "VDFSession";
  // key for retrieving the VDF request
  public static final String VDF_REQUEST_KEY = "VDFRequest";
  // archive name
  public static final String ARCHIVE_NAME = "dsarchive";

  // This keeps a map of command sets that
// are converted.
  // The elements mean: 0 - new command; 1 - after handle - either str to append for zero length or new URL diff;
  private static Map commandConvMap = new HashMap();

  /**
   * Set once in initVDFManager and also handed to AmberUtility; the VDF lookups in runHtml and
   * runXmlPost and every VDFSession built in processVDF use this one instance.
   */
  protected VDFManager vdfManager;

  // the command factory
  protected WebCommandFactory commandFactory;

  private DSService dsservice = null;
  private Locale defaultLocale = null;

  /**
   * Runs once before any request is served, and the order of steps matters: the service objects
   * are created first, the configuration is checked for null, and the object registry is loaded
   * before the factory and VDF manager read their settings from the configuration.
   */
  public void init() throws ServletException
  {
    try {
      // initDSService catches and logs its own failures and never throws, so init continues even
      // when the service or credential manager could not be built.
      initDSService();

      AmberUtility amberUtility=AmberUtility.getInstance();
      DSConfig config=ConfigManager.getInstance().getDSConfig();
      // Without a configuration neither the command list nor the templates path can be read, so
      // init fails at this point instead of later with a NullPointerException.
      if (config == null) {
        throw new ServletException("Can't access Config Database.");
      }

      initObjectRegistry();
      initWebCommandFactory(config);
      initVDFManager(config, amberUtility);
      initMemoryManagement();
      // Publishes the web application's filesystem root as a JVM-wide system property; if
      // getRealPath returns null, System.setProperty throws NullPointerException, which the catch
      // below turns into a failed init.
      System.setProperty("com.cymelia.docushare.realcontextpath", getServletConfig().getServletContext().getRealPath(""));

      amberUtility.setServletConfig(getServletConfig());
    }
    catch (Exception e) {
      // Every failure, including the ServletException thrown above for a missing configuration, is
      // wrapped again here with its message prefixed, so the container always sees a
      // ServletException that carries the original cause.
      throw new ServletException("DSWebServlet failed init: " + e.getMessage(), e);
    }
  }

  /**
   * Initialize the object registry, and instantiate the DSSessionManager.
   *
   * @throws ServletException
   */
  private void initObjectRegistry() throws ServletException
  {
    // The object registry has to be initialized before the session manager singleton is created on
    // the next call, whose return value is discarded; a DSException from either step is rethrown
    // as a ServletException so init stops.
    try {
      ObjectRegistry.initialize();
      mLogger.debug("DSWebServlet.init(): Loaded object registry for the JVM");

      // Instantiated here so that other servlets can use it.
      DSSessionManager.getInstance();
      mLogger.debug("DSWebServlet.init(): Instantiated DSSessionManager for other servlets to use.");
    }
    catch (DSException e) {
      throw new ServletException("DSWebServlet.init(): Failed to loading object registry. Reason: "
                                 + e.getMessage(), e);
    }
  }


  /**
   * Initialize the memory management within the application.
   */
  private void initMemoryManagement()
  {
    // Starts the singleton's memory management; service calls manageMemory on the same singleton
    // at the end of each request that is not answered early with a 405 or a redirect.
    SessionDataManager sdm = SessionDataManager.getInstance();
    sdm.initMemoryManagement();
    sdm.addMemoryManager(
        new SessionDataManager.MemoryDataManager() {
      public void freeSessionData(HttpSession httpSession)
      {}
    });
  }

  /**
   * Instantiate the WebCommandFactory and load any registered
   * commands into it.
   *
   * @param config
   */
  private void initWebCommandFactory(DSConfig config)
  {
    // A new factory replaces any earlier one, and each configured fully qualified class name is
    // registered under its simple name; for example "a.b.ViewDoc" registers as "ViewDoc", which is
    // the name that newCommand(commandName) in runHtml and runXmlPost looks up.
    commandFactory = new WebCommandFactory();

    // get list of command class names from the config object.
    List commandList = (List) config.getWebCommands();

    if (mLogger.isDebugEnabled()) {
      mLogger.debug("Got the add-on command list: " + commandList);
    }
    if (commandList != null) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("Adding this many commands: " + commandList.size());
      }
      Iterator iter = commandList.iterator();
      // iterate on the list of command class names,
      // calling WebCommandFactory's registerCommand method on each command.
      while (iter.hasNext()) {
        String item = (String) iter.next();
        // For a name with no dot, lastIndexOf gives -1 and substring(0) keeps the whole string;
        // two classes that share a simple name in different packages are registered under the same
        // name.
        int index = item.lastIndexOf('.');
        String name = item.substring(index + 1);
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Adding this command: " + name + " (" + item + ")");
        }
        commandFactory.registerCommand(name, item);
      }
    }
  }

  /**
   * Create the VDFManager using the configured templates path.
   *
   * @param config
   * @param amberUtility
   * @throws ServletException
   */
  private void initVDFManager(DSConfig config, AmberUtility amberUtility)
      throws ServletException
  {
    // A null or nonexistent templates path makes init fail, because the VDF manager and the xhtml
    // branch of runHtml both resolve files under this directory.
    String templatesPath = config.getTemplatesPath();
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("Here's the templates path: " + templatesPath);
    }
    if (templatesPath == null || !(new File(templatesPath).exists())) {
      throw new ServletException("Templates path not found.");
    }

    vdfManager = new VDFManager(new File(templatesPath), VDF_PATHS);

    // add the VDF manager as a service for VDFs to access
    amberUtility.setVDFManager(vdfManager);
  }


  /**
   * Create the DS service, the credential manager and the servlet utilities,
   * and export the associated collection bean.
   */
  private void initDSService()
  {
    try {

      // The three objects are built in this order inside one try, so an exception from an earlier
      // step leaves the later fields null; the catch logs the exception class and message and
      // prints the stack trace instead of rethrowing, and the associated collection bean is then
      // never exported.
      amberDSService = new AmberDSService();

      amberCredentialMgr = new AmberCredentialMgrImpl();

      servletUtils = ServletUtils.getInstance();

      AssociatedCollectionBean associatedCollectionBean = new AssociatedCollectionBean(true);
      associatedCollectionBean.exportRMI();
    }
    catch (Exception e) {
      mLogger.error("Failed to bind for this reason: " + e.getMessage() + " in this exception: " + e.getClass().getName());
      e.printStackTrace();
    }
  }

  /**
   * Properties file under the install's config directory whose priorityGroup entry
   * getPriorityGroup reads as a comma-separated list of group handles.
   */
  private static final String PRIORITY_GROUP_FILE = "xerox_dsps_DirectTVCertificate.properties";
  /**
   * When this jar exists under the install's lib directory, which is checked once on the first
   * request, the extra certificate-header checks in the request handlers are switched on.
   */
  private static final String PRIORITY_GROUP_TRIGGER_FILE = "xerox_dsps_DirectTVCertificate.jar";

  /**
   * getPriorityGroup returns this value without reading the properties file whenever it is
   * non-null.
   */
  private static String priorityGroup=null;

  //flag set if the certificate jar is found
  private static boolean triggerDirecTv = false;
  /**
   * Set after the first service call has done the jar check; the test and the assignment are not
   * synchronized, so simultaneous first requests may each repeat the file-existence test, which
   * gives the same answer each time.
   */
  private static boolean triggerDirecTvRun=false;


  /**
   * Service a HTTP request.
   *
   * @param request
   * @param response
   * @throws ServletException
   * @throws IOException
   */
  public void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {

    //check for certificate jar file once
    if(!triggerDirecTvRun) {
      // The jar check runs on the first request rather than in init, so the install system
      // property is read at that moment and the result is kept for the life of the JVM.
      mLogger.info("DSWebServlet.service: check for certificate check jar");
      triggerDirecTv = triggerDirecTvTest();
      triggerDirecTvRun=true;
      if(triggerDirecTv) {
        mLogger.info("DSWebServlet.service: certificate check");
      } else {
        mLogger.info("DSWebServlet.service: no certificate check");
      }
    }
    // Walks every header name, so it runs only when debug logging is on.
    if (mLogger.isDebugEnabled()) {
      // log all request headers
      Enumeration e = request.getHeaderNames();
      while (e.hasMoreElements()) {
        String header = (String) e.nextElement();
        mLogger.debug("Header " + header + " = " + request.getHeader(header));
      }
    }


    String URL = request.getRequestURL().toString();

    // Reject OPTIONS/PROPFIND requests on /dsweb/Get with a 405 status.
    if(URL.contains("/dsweb/Get") && (request.getMethod().equalsIgnoreCase("OPTIONS") ||
                                      request.getMethod().equalsIgnoreCase("PROPFIND")) ) {
      // OPTIONS and PROPFIND sent to any URL containing /dsweb/Get end here with a 405 status and
      // no body, before cache headers, locale lookup or authentication.
      response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
      mLogger.debug("Setting status code  for " + request.getMethod() + " Method to --> " +
          HttpServletResponse.SC_METHOD_NOT_ALLOWED);
      return;
    }

    // All other responses are marked private and already expired, so shared caches and browsers do
    // not reuse pages that depend on the logged-in user.
    response.setHeader("Cache-Control", "private");
    response.setHeader("Expires", "-1");


    // getLocale also stores the locale's string form as a request attribute for later use.
    Locale locale = getLocale(request);
    ConfigManager.getInstance().getDSConfig();

    String[] args = null;

    boolean httpXml = false;
    boolean xmlPost = false;

    // The order of the tests matters: isXmlPost rejects legacy dsaxess agents first, so a legacy
    // client posting XML still takes the httpXml route; the three branches parse the path info the
    // same way and differ only in which flag they set.
    if (isXmlPost(request)) {
      args = getArgs(request.getPathInfo());
      xmlPost = true;
    }
    else if (isHttpXmlRequest(request)) {
      args = getArgs(request.getPathInfo()); // legacy client
      httpXml = true;
    }
    else {
      // Always parse the pathInfo and build up the arg list.
      args = getArgs(request.getPathInfo()); // web browser client
    }

    boolean archiveRequest = false;
    String[] commandArgs = null;
    // args always holds at least one element because getArgs substitutes HomePage for empty or
    // missing path info, so reading args[0] here cannot fail.
    String commandName = args[0];

    //  dsarchive present in path
    //  dsweb/<archive>/BasicSearch/<type>?<params>
    //  dsweb/<archive>/BasicSearch/<type>?<params>&dbcontinue=<params>
    //
    if (args[0].equals(ARCHIVE_NAME) && args.length  > 1) {
      archiveRequest = true;
      commandName = args[1];
      commandArgs = new String[args.length-2];
      if(args.length > 2){
        System.arraycopy(args, 2, commandArgs, 0, commandArgs.length);
      }
    } else {
      // Ordinary case: /Get/Document-12/file.pdf gives commandName Get and commandArgs
      // [Document-12, file.pdf]; a single segment leaves commandArgs as an empty array, not null.
      commandArgs = new String[args.length-1];
      if(args.length > 1){
      System.arraycopy(args, 1, commandArgs, 0, commandArgs.length);
      }
    }

    // See if we're going to do debug-level statistics
    long startTime = 0L;
    if (mLogger.isTraceEnabled() || mLogger.isDebugEnabled()) {
      startTime = System.currentTimeMillis();
      Runtime myRuntime = Runtime.getRuntime();

      mLogger.trace(commandName + " (begin): Free memory: " + myRuntime.freeMemory() + " of " + myRuntime.totalMemory() + ", For {{" + Thread.currentThread().getName() + "}}");
    }

    // XML posts go to runXmlPost, which supports archive requests; HTTP XML clients go to runXml
    // except for the xdbquery command, which takes the browser path along with every other
    // request.
    if (xmlPost) {
      runXmlPost(request, response, commandName, commandArgs, locale, archiveRequest);
    }
    else if (httpXml && !commandName.equals("xdbquery")) {
      runXml(request, response, commandName, commandArgs, locale);
    }
    else {
      // convertArgs looks at the full args array, not commandArgs, and old-style URLs are answered
      // with a redirect before any authentication; it returns null when nothing needs rewriting.
      String redirectURL = convertArgs(args);
      if (redirectURL != null) {
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("redirectURL: commandName is : " + commandName);
          mLogger.debug("redirectURL: Context/PathInfo is : " + request.getContextPath() + request.getPathInfo());
        }
        response.sendRedirect(redirectURL);
        return;
      }
      runHtml(request, response, commandName, commandArgs, locale, archiveRequest);
    }

    if (mLogger.isTraceEnabled() || mLogger.isDebugEnabled()) {
      Runtime myRuntime = Runtime.getRuntime();
      mLogger.trace(commandName + " (end): Free memory: " + myRuntime.freeMemory() + " of " + myRuntime.totalMemory() + ", Elapsed: " + (System.currentTimeMillis() - startTime) + ", For {{" + Thread.currentThread().getName() + "}}");
    }

    // request.getSession() is only called when the requested session id is valid, so no new HTTP
    // session is created just for this housekeeping step; requests that returned early skip it
    // entirely.
    SessionDataManager.getInstance().manageMemory(
        request.isRequestedSessionIdValid()
        ? request.getSession()
        : null);
  }


  /**
   * Handles browser requests: it refuses with an HTML notice unless the service is running outside
   * admin mode, builds the WebRequest, authenticates, handles the special commands (interact and
   * sparrow, clickthrough, mail attachments, Scan, Route, webex, Tasks, routing) in that order,
   * and otherwise runs a URL-accessible VDF, a registered WebCommand or an xhtml template, or
   * sends a 404. Exceptions become localized error pages through printException, and the finally
   * block closes the user's DSSession and the WebRequest.
   */
  private void runHtml(HttpServletRequest request, HttpServletResponse response, String commandName, String[] commandArgs, Locale locale, boolean archiveRequest)
      throws ServletException, IOException
  {
    long startTime=System.currentTimeMillis();

    DSConfig config = ConfigManager.getInstance().getDSConfig();

    WebRequest webRequest = null;
    DSSession dssession = null;
    DSSession archiveDSSession = null;

    Map sessionMap = new HashMap();
    String sessionId = null;

    try {

      // The notice is sent unless the state is Running and the mode is not Admin; for example
      // Running in Admin mode, or any other state, gets the notice, with a fixed English text when
      // the localized message lookup throws.
      if (!(amberDSService.getState().equals("Running") &&
          !amberDSService.getMode().equals("Admin"))) {
        String systemNotUpMessage = null;
        try {
          systemNotUpMessage = config.getMessage("system_mode_not_ready", locale);
        }
        catch (Exception ex) {
          systemNotUpMessage = "The DocuShare system is still undergoing its startup sequence or is undergoing a standalone Admin operation, and will be done shortly.  Please try this operation later.";
        }

        response.setContentType("text/html;charset=UTF-8");
        java.io.PrintWriter out = response.getWriter();
        out.print("<html><title>" + systemNotUpMessage + "</title><body>" + systemNotUpMessage + "</body></html>");
        return;
      }

      // Provide the admin session to JSP pages,
      // which in turn may pass it to JSP beans.
      request.setAttribute("AdminSession", amberDSService.getAdminSession());

      // Any exception while reading the memory limits is swallowed, so pages simply find these two
      // attributes absent.
      try {
        request.setAttribute("docushare.maxMemory", new java.lang.Long(SessionDataManager.maxMemory));
        request.setAttribute("docushare.memFloor", new java.lang.Long(SessionDataManager.memFloor));
      }
      catch (Exception e) {
      }

      // Content type, for multipart check
      String contentType = request.getContentType();
      // WebRequest receives the lowercased content type; a request without a body has a null
      // content type, which is passed on as null.
      if (contentType != null) {
        contentType = contentType.toLowerCase();
      }

      try {
        // Create web request
        webRequest = WebRequest.createWebRequest(getServletConfig().getServletContext(),
            contentType,
            null,
            null,
            request,
            response,
            commandName,
            commandArgs,
            request.getQueryString(),
            vdfManager,
            locale);

        // allows customization of portal address and style
        String portalStyle = webRequest.getParameter("portalStyle");
        // Non-empty portalStyle and portalAddress parameters are stored in the HTTP session, so
        // they stay in effect for later requests in that session until a new value replaces them.
        if (portalStyle != null && portalStyle.length() > 0) {
          webRequest.getHttpSession().setAttribute("portalStyle", portalStyle);
        }

        String portalAddress = webRequest.getParameter("portalAddress");
        if (portalAddress != null && portalAddress.length() > 0) {
          webRequest.getHttpSession().setAttribute("portalAddress", portalAddress);
        }
      }
      catch (com.cymelia.docushare.DSException e) {
        // Failures while building the WebRequest end the request with a bare HTML error page;
        // dssession is still null at this point, so the error log gets no session.
        servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
        PrintWriter out = response.getWriter();
        out.print("<html><title>ERROR</title><body>" + e.getMessage() + "</body></html>");
        out.close();
        return;
      }

      catch (DSWebException e) {
        servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
        PrintWriter out = response.getWriter();
        out.print("<html><title>ERROR</title><body>" + e.getMessage() + "</body></html>");
        out.close();
        return;
      }


      // authenticate returns null only when the federation layer has already redirected the
      // request to another server, so nothing more is written here.
      HTTPServletDSSessionAuthData data = authenticate(request, response, commandName, commandArgs, false);

      if (data == null) {
        return;
      }
      if (data != null) {
        webRequest.initAuthData(data);
      }

      // The session id from the authentication data is replaced by webRequest.getId() after the
      // archive setup; dssession belongs to this request and is closed in finally unless it is an
      // admin session.
      sessionId = data.getSessionId();
      dssession = data.getSession();

      /***************************
       * Customer-specific certificate check
       ***************************/
      if(triggerDirecTv) {
        mLogger.debug("DSWebServlet.runHTML: Let's try the code");
        boolean inAdminGroup = inAdminGroup(dssession);
        mLogger.debug("DSWebServlet.runHTML: admin group = " + inAdminGroup);

        boolean headerThere = adminHeader(request);
        mLogger.debug("DSWebServlet.runHTML: headerThere = " + headerThere);

        boolean localHost = isLocalHost(request);
        mLogger.debug("DSWebServlet.runHTML: localHost = " + localHost);
      }
      dssession.setLocale(locale);
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("DSWebServlet: DSSession.getLocale() = " + dssession.getLocale().toString() + "; DSSession was set with this locale: " + locale.toString());
      }


      if (archiveRequest) {
        // For /dsarchive URLs a second session is opened for the same login principal and
        // registered on the WebRequest under the dsarchive name; when createArchiveSession returns
        // null the request continues with the regular session only.
        archiveDSSession = DSSessionManager.getInstance().createArchiveSession (dssession.getLoginPrincipalHandle());
        if (archiveDSSession != null){
          archiveDSSession.setLocale(dssession.getLocale());
          sessionMap.put (ARCHIVE_NAME, archiveDSSession);
          webRequest.setExternalSession(sessionMap);
          webRequest.setExternalServerName(ARCHIVE_NAME);
        }
      }

      sessionId = webRequest.getId();
      // A user whose password must change is sent to ChangeExpiredPassword with their own handle
      // for every command except those listed, which the login, logout, help, password and error
      // pages need and which therefore stay reachable.
      if (dssession.mustChangePassword() &&
          !commandName.equals("Login") &&
          !commandName.equals("Logout") &&
          !commandName.equals("PropHelp") &&
          !commandName.equals("ChangeExpiredPassword") &&
          !commandName.equals("ApplyPassword") &&
          !commandName.equals("ApplyLogin") &&
          !commandName.equals("ApplyError")) {
        webRequest.redirectTo("ChangeExpiredPassword", dssession.getLoginPrincipal().getHandle().toExternalForm());
        return;
      }

      // The request is forwarded to the sparrow servlet with the remaining path segments, so
      // /interact/a/b goes to /servlet/sparrow/a/b; after the forward returns, the cached paged
      // object bean and the associated collection bean are marked for reload so the next listing
      // fetches them again.
      if (commandName.equals("interact") || commandName.equals("sparrow")) {
        // Only pass the user name and credential on for non-guest users.
        DSUser dsLP = webRequest.getLoginPrincipal();
        if (!dsLP.isGuestUser()) {
          request.setAttribute("DSUsername", GenericUtil.getShortName(dsLP, dssession));
          request.setAttribute("DSCredential", dssession.getCredential());
        }
        request.setAttribute("DSSessionLocale", dssession.getLocale());
        request.setAttribute("DSSession", dssession);
        request.setAttribute("DSURLInfo", amberDSService.getDSUrlInfo());
        String sparrowServlet = "/servlet/sparrow";
        StringBuffer targetPage = new StringBuffer(sparrowServlet);
        for (int i = 0; i < commandArgs.length; i++) {
          targetPage.append("/");
          targetPage.append(commandArgs[i]);
        }
        // Forward to the sparrow servlet.
        getServletConfig().getServletContext().getRequestDispatcher(targetPage.toString()).
            forward(request, response);
        // Mark the paged object bean and the associated collection bean for reload.
        SessionDataManager dataMgr = SessionDataManager.getInstance();
        DSPagedObjectBean bean = null;
        DSPagedObjectBean associatedCol = null;
        // The key includes the session's space, so each space keeps its own associated collection
        // bean; with a null space the key is just the prefix.
        String associatedColString = "com.cymelia.docushare.associatedCollection" + (dssession.getSpace() == null ? "" : dssession.getSpace());
        try {
          bean = (DSPagedObjectBean) dataMgr.get(webRequest.getId(), "paged_object_bean");
          associatedCol = (DSPagedObjectBean) dataMgr.get(webRequest.getId(), associatedColString);
        }
        catch (Exception e) {
          // We're being very loose here because the logic executed is non-critical.
        }
        if (bean != null) {
          bean.setReload(true);
        }
        if (associatedCol != null) {
          associatedCol.setReload(true);
        }
      }

      // Access logging comes after authentication and the password check, so requests sent to
      // ChangeExpiredPassword or redirected by federation are not logged here.
      servletUtils.writeAccessLog(dssession, request, commandName, commandArgs);

      // Handles clickthrough to foreign servers
      if (commandName.equals("clickthrough")) {
        // For clickthrough/<serverID>?redirect=<url>, the remote server's enabler is given the
        // handle of this user's login principal on that server and returns the real URL that the
        // browser is sent to; with no arguments, commandArgs[0] throws and the generic catch
        // prints a system error.
        String serverIDString = commandArgs[0];
        FederationEnabler e = amberDSService.getFederationUtils().getFederationEnabler(serverIDString);
        String actualURL = request.getParameter("redirect");
        DSServerID remoteServerID = new DSServerID(serverIDString);
        DSHandle remoteUserHandle = dssession.getMSession().getSession(remoteServerID).getLoginPrincipalHandle();
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("clickthrough command: Though I'm " + dssession.getLoginPrincipalHandle() + " on this site, I'm telling Site B that this is the user: " + remoteUserHandle + " and this is the actual url: " + actualURL);
        }
        String realURL = e.setupClickthrough(remoteUserHandle, actualURL);
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("clickthrough command: Site B told me to redirect to here: " + realURL);
        }
        response.sendRedirect(realURL);
        return;
      }

      // With an attachment parameter and a MailMessage handle as the first argument, the
      // attachments are scanned for a Document whose original file name equals the parameter
      // exactly, and the browser is redirected to the element at index 1 of getURLInfo for that
      // document; with no match, processing continues with the normal command handling.
      if (request.getParameter("attachment") != null && commandArgs.length > 0) {
        DSHandle mailHandle = new DSHandle(commandArgs[0]);
        if (dssession.isTypeOf(mailHandle.getClassName(), "MailMessage")) {
          DSMailMessage mm = (DSMailMessage) dssession.getObject(mailHandle, DSSelectSet.NO_PROPERTIES);
          String attachmentFileName = request.getParameter("attachment");
          DSObjectIterator iter = mm.getAttachments(new DSSelectSet("original_file_name"));
          while (iter.hasNext()) {
            DSObject obj = iter.nextObject();
            if (obj.isTypeOf("Document") && ((DSDocument) obj).getOriginalFileName().equals(attachmentFileName)) {
              // getUrlInfo reuses a cached remote connection for this server and pings it first,
              // so a dead connection raises a DSException here.
              String targetURL = getUrlInfo(dssession.getServer().getID()).getURLInfo(obj.getHandle())[1];
              response.sendRedirect(targetURL);
              return;
            }
          }
        }
      }

      // The arguments are joined with a slash after each one, so [a, b] becomes "a/b/" and the
      // request is forwarded to /servlet/scan/a/b/ with the session and URL info attached as
      // request attributes.
      if (commandName.equals("Scan")) {
        request.setAttribute("DSSession", dssession);
        request.setAttribute("DSURLInfo", amberDSService.getDSUrlInfo());
        StringBuffer docs = new StringBuffer();
        docs.append("");
        for (int i = 0; i < commandArgs.length; i++) {
          docs.append(commandArgs[i]);
          docs.append("/");
        }

        String scanClassName = (String) "com.cymelia.docushare.scan.ScanServlet";
        String targetPage = "";
        try {
          Class.forName(scanClassName);
        }
        catch (ClassNotFoundException e) {
          targetPage = "/jsp/scan/NotInstalled.jsp";
        }
        String scanURLPattern = (String) "scan";
        targetPage = "/servlet/" + scanURLPattern + "/" + docs.toString();
        getServletConfig().getServletContext().getRequestDispatcher(targetPage).forward(request, response);
        return;
      }

      // Route redirects to the routing slip page: each argument is URL-encoded, the results are
      // joined with '&', and the joined string is encoded again as the documents parameter, so
      // [Document-1, Document-2] becomes ?documents=Document-1%26Document-2; the original query
      // string follows after ? or &.
      if (commandName.equals("Route")) {
        String targetPage = "/dsweb/routing/routingslip.jsp";
        if (commandArgs != null && commandArgs.length >= 1) {
          StringBuffer docs = new StringBuffer();
          for (int i = 0; i < commandArgs.length; i++) {
            if (i > 0) {
              docs.append('&');
            }
            docs.append(URLEncoder.encode(commandArgs[i], "UTF-8"));
          }
          targetPage = targetPage + "?documents=" + URLEncoder.encode(docs.toString(), "UTF-8");
        }
        String queryString = request.getQueryString();
        if (queryString != null && queryString.length() > 0) {
          targetPage = targetPage + (targetPage.indexOf('?') == -1 ? "?" : "&") + queryString;
        }
        response.sendRedirect(request.getContextPath() + targetPage);
        return;
      }

      // With at least one argument, the sessions, the web request and the URL info are placed on
      // the request and it is forwarded to /jsp/webex/<args>?<query>; with no arguments none of
      // this runs and the request falls through to the VDF and command lookup below.
      if (commandName.equals("webex")) {
        String targetPage = "/jsp/webex";

        if (commandArgs != null && commandArgs.length >= 1) {
          request.setAttribute("AdminSession", amberDSService.getAdminSession());
          request.setAttribute("WebSession", webRequest);
          request.setAttribute("DSSession", dssession);
          request.setAttribute("DSURLInfo", amberDSService.getDSUrlInfo());
          boolean enableJavascript = false;
          // JavaScript is enabled only when the configuration allows it for this session and the
          // user's javascriptOn property is TRUE; a missing or non-Boolean property throws inside
          // the empty catch and leaves it false.
          if (ConfigManager.getInstance().getDSConfig().enableJavascript(dssession)) {
            try {
              DSUser user = webRequest.getLoginPrincipal();
              enableJavascript = ((Boolean) user.get("javascriptOn")).booleanValue();
            }
            catch (Exception e) {
            }
          }
          request.setAttribute("EnableJavascript", enableJavascript ? Boolean.TRUE : Boolean.FALSE);

          for (int i = 0; i < commandArgs.length; i++) {
            targetPage = targetPage + "/" + commandArgs[i];
          }
          String queryString = request.getQueryString();
          if (queryString != null && queryString.length() > 0) {
            targetPage = targetPage + "?" + queryString;
          }
          getServletConfig().getServletContext().
              getRequestDispatcher(targetPage).forward(request, response);
          return;
        }
      }

      else if (commandName.equals("Tasks")) {
        // Tasks always redirects, with or without arguments; for example /Tasks/x?q=1 goes to
        // <context>/dsweb/routing/my_tasks_tabbed.jsp/x?q=1, and the second query-string check
        // adds the query only when the first block has not already added it.
        String targetPage = "/dsweb/routing/my_tasks_tabbed.jsp";

        if (commandArgs != null && commandArgs.length >= 1) {
          for (int i = 0; i < commandArgs.length; i++) {
            targetPage = targetPage + "/" + commandArgs[i];
          }
          String queryString = request.getQueryString();
          if (queryString != null && queryString.length() > 0) {
            targetPage = targetPage + "?" + queryString;
          }
        }
        String queryString = request.getQueryString();
        if (queryString != null && queryString.length() > 0 && targetPage.indexOf('?') == -1) {
          targetPage = targetPage + "?" + queryString;
        }
        response.sendRedirect(request.getContextPath() + targetPage);
        return;

      }

      else if (commandName.equals("routing")) {
        // Same handling as webex but forwarded under /jsp/routing; with no arguments the request
        // again falls through to the VDF and command lookup.
        String targetPage = "/jsp/routing";

        if (commandArgs != null && commandArgs.length >= 1) {
          request.setAttribute("AdminSession", amberDSService.getAdminSession());
          request.setAttribute("WebSession", webRequest);
          request.setAttribute("DSSession", dssession);
          request.setAttribute("DSURLInfo", amberDSService.getDSUrlInfo());
          boolean enableJavascript = false;
          if (ConfigManager.getInstance().getDSConfig().enableJavascript(dssession)) {
            try {
              DSUser user = webRequest.getLoginPrincipal();
              enableJavascript = ((Boolean) user.get("javascriptOn")).booleanValue();
            }
            catch (Exception e) {
            }
          }
          request.setAttribute("EnableJavascript", enableJavascript ? Boolean.TRUE : Boolean.FALSE);

          for (int i = 0; i < commandArgs.length; i++) {
            targetPage = targetPage + "/" + commandArgs[i];
          }
          String queryString = request.getQueryString();
          if (queryString != null && queryString.length() > 0) {
            targetPage = targetPage + "?" + queryString;
          }
          getServletConfig().getServletContext().
              getRequestDispatcher(targetPage).forward(request, response);
          return;
        }
      }

      // A VDF is used only when its template allows URL access; when there is none, or access is
      // not allowed, a WebCommand registered under the same name runs instead.
      VDF vdf = null;
      vdf = vdfManager.lookup(commandName, locale);

      if (vdf != null && vdf.isURLAccessable()) {
        processVDF(request, response, commandName, commandArgs, sessionId, locale, webRequest, dssession, vdf, archiveRequest, sessionMap);
      }
      else {
        WebCommand command = (WebCommand) commandFactory.newCommand(commandName);

        // found a match; execute the command
        if (command != null) {
          command.run(webRequest);
        }
        else if (commandName.equals("xhtml") && commandArgs.length > 0) {

          OutputStream out = null;

          try {
            String templatesPath = config.getTemplatesPath();
            String filename = commandArgs[0];

            File xhtmlDir = new File(templatesPath + "/xhtml");
            File file = new File(templatesPath + "/xhtml/" + filename);
            if (file.exists() && isWithinDirectory(xhtmlDir, file)) {
              InputSource inputSource = new InputSource(new FileInputStream(file));
              Document document = DOMUtil.domParse(inputSource);

              // The parsed document is serialized when the client negotiated XForms, when the file
              // does not end in .xhtml, or when viewsource=true, using application/xhtml+xml for
              // .xhtml files and application/xml for the rest.
              if (webRequest.xformsNegotiated() ||
                  !filename.endsWith(".xhtml") ||
                  "true".equals(request.getParameter("viewsource"))) {
                if (filename.endsWith(".xhtml")) {
                  response.setContentType("application/xhtml+xml; charset=UTF-8");
                }
                else {
                  response.setContentType("application/xml; charset=UTF-8");
                }
                out = response.getOutputStream();
                serializeDocument(document, out);
              }
              else {
                response.setContentType("text/html; charset=UTF-8");
              }
              return;
            }
            else {
              printArgs(commandName, commandArgs, webRequest.getParameterMap(), response);
            }
          }
          catch (Throwable e) {
            throw e;
          }
          finally {
            // The response stream is closed here on every path out of the xhtml branch, and a
            // failure while closing it is ignored.
            try {
              if (out != null) {
                out.close();
              }
            }
            catch (Exception e) {
            }
          }
        }
        else {
          // Unknown commands, including xhtml with no file argument, end with a 404 status from
          // printArgs.
          printArgs(commandName, commandArgs, webRequest.getParameterMap(), response);
        }
      }
    }

    // implementation note: try..catch..catch must be in this order, because subclasses
    // must come first.

    catch (FederationUtils.ClickThroughRedirectException e) {
      // do nothing.   A redirect was already done and a sendRedirect or forward has been processed.
      return;
    }
    catch (DSWebOfficeException e) {
      // The office and system variants are printed as they are, with the full log and stack trace
      // of the two-argument printException, and they skip the error log written at the end of the
      // general DSWebException branch.
      printException(webRequest, e);
    }
    catch (DSWebSystemException e) {
      printException(webRequest, e);
    }
    catch (DSWebException e) {
      // The instanceof test already rejects null, so dsexception is true only for a wrapped
      // DSException. The branches are tried in order, so a detail with code 3 or 14 is reported as
      // not found, or as not_found_archive for archive requests, even when it is also a license or
      // bad-state exception.
      boolean dsexception = e.getDetail() != null && e.getDetail() instanceof DSException;
      if (dsexception && (((DSException) e.getDetail()).errorCode == 3 ||
          ((DSException) e.getDetail()).errorCode == 14)) {
        if (webRequest.getExternalServerName() != null) {
          printException(webRequest, new DSWebInfoException("not_found_archive"));
        } else {
          printException(webRequest, new DSWebInfoException("not_found"));
        }
      }
      else if (dsexception && ((DSException) e.getDetail()).errorCode == 2702) {
        printException(webRequest, new DSWebInfoException("invalid_query_expression"));
      }
      else if (dsexception && ((DSException) e.getDetail()).errorCode == 35) {
        String errorMsg = e.getMessage();
        try {
          errorMsg = servletUtils.getErrorCodeString(35, locale);
        }
        catch (Exception e1) {
        }
        printException(webRequest, new DSWebSystemException(errorMsg));
      }
      else if (dsexception && e.getDetail() instanceof DSLicenseException) {
        int code = ((DSException) e.getDetail()).errorCode;
        String msg = "";
        try {
          msg = servletUtils.getErrorCodeString(code, locale);
        }
        catch (Exception e1) {
        }
        printException(webRequest, new DSWebInvalidLicenseException(e.getMessage(), msg, e));
      }
      else if (dsexception && e.getDetail() instanceof DSWebWrongSpaceException) {
        DSWebWrongSpaceException w = (DSWebWrongSpaceException) e.getDetail();
        String rightBase = w.getRightBase();
        String newUrl = spaceRedirectionUrl(request, rightBase);
        response.sendRedirect(newUrl);
      }
      else if (e instanceof DSWebWrongSpaceException) {
        DSWebWrongSpaceException w = (DSWebWrongSpaceException) e;
        String rightBase = w.getRightBase();
        String newUrl = spaceRedirectionUrl(request, rightBase);
        response.sendRedirect(newUrl);
      }
      else if (e instanceof DSWebAuthenticationException || e instanceof DSWebAuthorizationException) {
        // No stack trace for authentication and authorization errors.
        printException(webRequest, e, false);
      }
      else if (dsexception && e.getDetail() instanceof DSBadStateException) {
        int code = ((DSException) e.getDetail()).errorCode;
        String msg = e.getMessage();
        try {
          msg = servletUtils.getErrorCodeString(code, locale);
        }
        catch (Exception e1) {
        }
        printException(webRequest, new DSWebInfoException("server_unavailable", msg));
        servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      }
      else if (dsexception && ((DSException) e.getDetail()).errorCode == 43) {
        String msg = config.getMessage(((DSException) e.getDetail()).getMessage(), locale);
        printException(webRequest, new DSWebInfoException("server_unavailable", msg));
        servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      }
      else {
        printException(webRequest, e);
      }
      // Every DSWebException that reaches this catch is written to the error log, including
      // wrong-space redirects and authorization failures.
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
    }
    catch (com.cymelia.docushare.authentication.AuthenticationException e) {
      printException(webRequest, new DSWebAuthenticationException(e.getMessage(), e), false);
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
    }
    catch (DSAuthorizationException e) {
      // Authorization failures store the requested path in the session as the bookmark through
      // setBookmark, except during ApplyClassify.
      if (commandName != null && !commandName.equals("ApplyClassify")) {
        setBookmark(request);
      }
      // Error code 51 is reported as an expired session.
      if (e.errorCode == 51) {
        printException(webRequest, new DSWebSessionExpiredException(e.getMessage(), e), false);
      } else {
        printException(webRequest, new DSWebAuthorizationException(e.getMessage(), e), false);
      }
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
    }
    catch (DSAuthenticationException e) {
      printException(webRequest, new DSWebAuthenticationException(e.getMessage(), e), false);
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
    }
    catch (DSInvalidLicenseException e) {
      // Format message
      int code = e.errorCode;
      if (code == 35) {
        String localizedMessage = MessageDB.get("license.exceed_guest_user_limit", locale);
        printException(webRequest,
            new DSWebInvalidLicenseException(e.getMessage(), localizedMessage, e));
      }
      else {
        String msg = servletUtils.getErrorCodeString(e.getErrorCode(), locale);
        printException(webRequest, new DSWebInvalidLicenseException(e.getMessage(), msg, e));
      }
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
    }
    catch (DSLicenseException e) {

      //check if license exception is because of some date check.
      boolean isDate = true;
      Date date = null;

      try {
        date = new Date(e.getMessage());
      }
      catch (Exception ex) {
        isDate = false;
      }

      //Case for some date exception. Deal with them.
      if (!isDate) {
        String msg = servletUtils.getErrorCodeString(e.getErrorCode(), locale);
        printException(webRequest, new DSWebInvalidLicenseException(e.getMessage(), msg, e));
      }
      else {
        int code = ((DSException) e).errorCode;
        String message = "";

        try {
          String datumFieldFormat = servletUtils.getErrorCodeString(code, locale);
          String localizedStrDate = GenericUtil.dateToString(date, locale);
          Object[] arguments = {
            localizedStrDate
          };
          message = MessageFormat.format(AmberUtility.escapeValue(datumFieldFormat), arguments);
        }
        catch (Exception e1) {
          message = String.valueOf(code);
        }

        printException(webRequest, new DSWebInvalidLicenseException(e.getMessage(), message, e));
      }
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
    }
    catch (DSBadStateException e) {
      int code = ((DSException) e).errorCode;
      String msg = e.getMessage();
      try {
        msg = servletUtils.getErrorCodeString(code, locale);
      }
      catch (Exception e1) {}
      printException(webRequest, new DSWebInfoException("server_unavailable", msg));
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
    }
    catch (DSPasswordPolicyException e) {
      int code = ((DSException) e).errorCode;
      String message = String.valueOf(code);
      try {
        String datumFieldFormat = servletUtils.getErrorCodeString(code, locale);
        Object[] arguments = {
          e.getMessage()
        };
        message = MessageFormat.format(AmberUtility.escapeValue(datumFieldFormat), arguments);

      }
      catch (Exception e1) {
        printException(webRequest, new DSWebSystemException(e1.getMessage(), e1));
        servletUtils.writeErrorLog(e1, dssession, request, commandName, commandArgs);
      }
      printException(webRequest, new DSWebPasswordPolicyException(message));
    }
    catch (com.cymelia.docushare.DSException e) {
      // DS error codes not caught by the more specific handlers above are mapped here. Codes 5, 40
      // and 36 also store a bookmark, and code 5 from a command whose name contains filepicker
      // uses the office variant of the access-policy page. Codes not listed become system errors
      // with a stack trace.
      mLogger.error("Error from DSWebServlet DSException error code = " + e.errorCode + ", with this message: " + e.getMessage());
      switch (e.errorCode) {
        case 5:
          setBookmark(request);
          if (commandName != null && commandName.contains("filepicker")) {
            printException(webRequest, new DSWebOfficeAccessPolicyException(e.getMessage(), e), false);
          } else {
            printException(webRequest, new DSWebAccessPolicyException(e.getMessage(), e), false);
          }
          break;

        case 3:
          printException(webRequest, new DSWebInfoException("not_found"));
          break;
        case 1157:
          printException(webRequest, new DSWebInfoException("quota_exceeded"));
          break;
        case 1533:
          printException(webRequest, new DSWebInfoException("cannot_change_record"));
          break;
        case 34:
          printException(webRequest, new DSWebInvalidLicenseException(e.getMessage(), e));
          break;
        case 35:
          String errorMsg = e.getMessage();
          try {
            errorMsg = servletUtils.getErrorCodeString(e.errorCode, locale);
          }
          catch (Exception e1) {
          }
          printException(webRequest, new DSWebSystemException(errorMsg));
          break;

        case 40:
          setBookmark(request);
          printException(webRequest, new DSWebAuthorizationException(e.getMessage(), e), false);
          break;

        case 36:
          setBookmark(request);
          printException(webRequest, new DSWebTooManyFailedLoginsException(), false);
          break;

        case 43:
          String msg = config.getMessage(e.getMessage(), locale);
          printException(webRequest, new DSWebInfoException("server_unavailable", msg));
          servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
          break;
        default:
          // Treat unknown exceptions as system errors.
          printException(webRequest, new DSWebSystemException(e.getMessage(), e));
          break;
      }
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
    }
    catch (Exception e) {
      // Any unexpected errors or exceptions are generally treated
      // like system errors.
      printException(webRequest, new DSWebSystemException(e.getMessage(), e));
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
    }

    finally {
      // close the session unless it is an admin session
      if (dssession != null && !servletUtils.isAdminSession(dssession)) {
        try {
          dssession.close();
        }
        catch (DSException e2) {
        }
      }
      if (webRequest != null) {
        try {
          webRequest.close();
        }
        catch (Exception e) {
        }
      }
    }

    // startTime is taken on entry to runHtml, so this measures the whole HTML handling, including
    // error handling and cleanup.
    if (mLogger.isTraceEnabled()) {
      long commandLatency=System.currentTimeMillis()-startTime;
      mLogger.trace("Total time to do the HTML " + commandName + " command is " + commandLatency);
    }

  }

  /**
   * Rebuilds the current request under another base: the leading slash is removed from the path
   * info and the query string is kept, so base B/ with path /Get/Document-5 and query a=1 gives
   * B/Get/Document-5?a=1; with no path info, only the base and query remain.
   */
  private String spaceRedirectionUrl(HttpServletRequest request, String rightBase) {
    String pathInfo = request.getPathInfo();
    if (pathInfo == null) {
      pathInfo = "";
    }
    else {
      if (pathInfo.startsWith("/")) {
        pathInfo = pathInfo.substring(1);
      }
    }
    String queryString = request.getQueryString();
    if (queryString == null) {
      return rightBase + pathInfo;
    }
    else {
      return rightBase + pathInfo + "?" + queryString;
    }
  }

  /**
   * Converts the W3C DOM to a JDOM document and writes it with JDOM's raw format, which adds no
   * indentation, using \n as the line separator; the stream is left open for the caller to close.
   */
  private void serializeDocument(Document dom, OutputStream outputStream) throws IOException
  {
    // Build up a JDOM document and write it out in raw format.
    DOMBuilder builder = new DOMBuilder();
    org.jdom.Document jdocument = builder.build(dom);

    org.jdom.output.Format format = Format.getRawFormat();
    format.setLineSeparator("\n"); // this is an XML file, not a Microsoft Windows file.
    XMLOutputter outputter = new XMLOutputter(format);

    outputter.output(jdocument, outputStream);

  }

  /**
   * Canonical paths resolve "." and ".." segments and symbolic links, and the trailing separator
   * added to the base keeps a sibling such as xhtml2 from passing as inside xhtml; a file equal to
   * the base directory itself fails the test.
   */
  private static boolean isWithinDirectory(File baseDir, File file) throws IOException
  {
    String basePath = baseDir.getCanonicalPath();
    if (!basePath.endsWith(File.separator)) {
      basePath = basePath + File.separator;
    }
    return file.getCanonicalPath().startsWith(basePath);
  }


  /**
   * Remember the requested path (with its query string) in the session
   * as the bookmark.
   *
   * @param request
   */
  private void setBookmark(HttpServletRequest request)
  {
    // getSession() creates an HTTP session when none exists, so a bookmark always has somewhere to
    // be stored.
    HttpSession hs = request.getSession();
    String redirectUrl = request.getPathInfo();
    // Null path info stores nothing. Path /View/Collection-3 with query a=1 is stored as
    // "/View/Collection-3?a=1", while paths containing ChangeExpiredPassword, or a path-plus-query
    // containing AcceptCookie, are never stored.
    if (redirectUrl != null) {
      // Never bookmark the ChangeExpiredPassword page.
      if (redirectUrl.contains("ChangeExpiredPassword")) {
        return;
      }
      // add the query string to the url if it exists
      if (request.getQueryString() != null) {
        redirectUrl += "?" + request.getQueryString();
      }

      // do NOT set bookmark to AcceptCookie
      String theResource = "AcceptCookie";
      if (redirectUrl.indexOf(theResource) == -1) {
        hs.setAttribute("bookmark", redirectUrl);
      }
    }

    if (mLogger.isDebugEnabled()) {
      mLogger.debug("DSWebServlet.setBookmark to " + redirectUrl);
    }

  }

  /**
   * Print the exception through the web request, optionally logging
   * the stack trace first. XML errors are never requested here.
   *
   * @param webRequest
   * @param exception
   * @param logStackTrace
   * @throws ServletException
   * @throws IOException
   */

  public void printException(jp.co.beltelio.docushare.amber.WebRequest webRequest, DSWebException exception, boolean logStackTrace)
      throws ServletException, IOException
  {
    // Unlike the two-argument overload, callers can skip the log here and the output is always
    // non-XML; runHtml passes false for authentication, authorization, access-policy and similar
    // errors.
    if (logStackTrace) {
      mLogger.error("printException: got this exception: " + exception.getClass().getName()
                    + " with this message: " + exception.getMessage(), exception);
    }
    // webRequest is null when the failure happened before the WebRequest was created, and then the
    // error can only be logged.
    if (webRequest == null) {
      mLogger.error("printException: cannot print exception because webRequest=null", exception);
    }
    else {
      boolean wantsXMLErrors = false;
      webRequest.printException(exception, wantsXMLErrors);
    }
  }

  /**
   * ************* methods for error handling ******************
   */
  protected void printException(jp.co.beltelio.docushare.amber.WebRequest webRequest, DSWebException exception)
      throws ServletException, IOException
  {
    if (webRequest == null) {
      mLogger.error("printException: cannot print exception because webRequest=null: "
                    + exception.getClass().getName() + " with this message: " + exception.getMessage(), exception);
    }
    else {
      DSSession dssession = webRequest.getDSSession();
      java.util.Locale locale = dssession == null ? null : dssession.getLocale();
      mLogger.error("printException: got this exception: " + exception.getClass().getName()
                    + " with this message: " + exception.getMessage() + ", dssession.locale=" + locale, exception);
    }
    // The stack trace also goes to standard error every time, in addition to the logger.
    exception.printStackTrace();
    if (webRequest != null) {
      boolean wantsXMLErrors = false;
      try {
        // XML output is chosen only when a DS session and a VDF session both exist and the VDF
        // session asks for it; in this class only processVDF attaches a VDF session, so errors
        // from plain commands render as non-XML.
        if (webRequest.getDSSession() != null) {
          wantsXMLErrors = webRequest.getVDFSession() != null && webRequest.getVDFSession().wantsXMLErrors();
        }
      }
      catch (Exception e) {
        try {
          mLogger.error("printException: exception reporting exception: ", e);
        }
        catch (Exception e2) {
          // ignored
        }
      }
      webRequest.printException(exception, wantsXMLErrors);
    }
  }

  /**
   * Same as printException, but prints the stack trace only when asked to
   * and lets the caller decide whether XML errors are wanted.
   *
   * @param webRequest
   * @param exception
   * @param logStackTrace
   * @param wantsXMLErrors
   * @throws ServletException
   * @throws IOException
   */
  protected void printExceptionXMLPost(jp.co.beltelio.docushare.amber.WebRequest webRequest, DSWebException exception, boolean logStackTrace, boolean wantsXMLErrors)
      throws ServletException, IOException
  {
    // The exception is always logged with its trace through the logger; logStackTrace controls
    // only the extra printStackTrace to standard error, and the wantsXMLErrors argument, which
    // runXmlPost derives from the Accept header, picks the format.
    if (webRequest == null) {
      mLogger.error("printException: cannot print exception because webRequest=null: "
                    + exception.getClass().getName() + " with this message: " + exception.getMessage(), exception);
    }
    else {
      DSSession dssession = webRequest.getDSSession();
      java.util.Locale locale = dssession == null ? null : dssession.getLocale();
      mLogger.error("printException: got this exception: " + exception.getClass().getName()
                    + " with this message: " + exception.getMessage() + ", dssession.locale=" + locale, exception);
    }
    if (logStackTrace) {
      exception.printStackTrace();
    }

    if (webRequest != null) {
      webRequest.printException(exception, wantsXMLErrors);
    }
  }

  /**************************************************************************
   * Method that looks at the request object and decides whether to
   * redirect to a foreign server for a clickthough, and if not,
   * authenticates the user.
   *
   * @param request
   * @param response
   * @param commandName
   * @param commandArgs
   * @return the authentication data, or null if the request was redirected
   * @throws FederationUtils.ClickThroughRedirectException
   * @throws AuthenticationException
   * @throws DSAuthorizationException
   * @throws DSAuthenticationException
   * @throws DSInvalidLicenseException
   * @throws DSException
   * @throws DSWebException
   * @throws Exception
   */
  private HTTPServletDSSessionAuthData authenticate(HttpServletRequest request,
      HttpServletResponse response,
      String commandName,
      String[] commandArgs,
      boolean isXml) throws
      FederationUtils.ClickThroughRedirectException,
      AuthenticationException,
      DSAuthorizationException,
      DSAuthenticationException,
      DSInvalidLicenseException,
      DSException,
      DSWebException,
      Exception
  {
    // check for a clickthrough redirect for this URL, and if so,
    // redirect to the foreign DS server
    boolean thisCallRedirected = amberDSService.getFederationUtils().redirectIfClickto(request, response, commandName, commandArgs, isXml);
    // The federation redirect is checked before any login, so a URL meant for a foreign server is
    // never authenticated locally; all callers treat null as an already answered request and
    // return at once.
    if (thisCallRedirected) {
      return null;
    }
    else {
      return servletUtils.authenticate(request, response, commandName, isXml);
    }
  }

  /**
   * Runs an HTTP XML request. Login and Logout are handled directly;
   * otherwise the user is authenticated and the matching method is run.
   * Requests from users who must change their password are rejected.
   *
   * @param request
   * @param response
   */
  private void runXml(HttpServletRequest request, HttpServletResponse response, String commandName, String[] commandArgs, Locale locale)
      throws ServletException, IOException
  {
    long startTime = System.currentTimeMillis();
    // When the admin session reports option 41 as enabled, every HTTP XML request is refused with
    // 401 before any logging or authentication takes place.
    if ( (amberDSService.getAdminSession()).isEnabled(41L)) {
      mLogger.warn("DSWebServlet.runXml: Hosted Services is enabled therefore HTTPXML requests are disabled");
      response.sendError(401); // unauthorized
      return;
    }
    else {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("DSWebServlet.runXml: request = " + request.getCookies());
        mLogger.debug("runXml: commandName is : " + commandName);
        mLogger.debug("runXml: charcterEncoding is : " + request.getCharacterEncoding());
        mLogger.debug("runXml: ContentType is : " + request.getContentType());
        mLogger.debug("runXml: Context/PathInfo is : " + request.getContextPath() + request.getPathInfo());
        mLogger.debug("runXml: applicationName header is : " + request.getHeader("applicationName"));
      }
    }
    if (amberDSService.getState().equals("Running") &&
        amberDSService.getMode().equals("Admin")) {
    }

    DSSessionManager sessionMgr = DSSessionManager.getInstance();
    HTTPServletDSSessionAuthData data = null;
    DSSession dssession = null;
    Method method = null;

    String sessionId = null;

    try {

      // Login first discards any cached session data and credential tied to the session cookie, so
      // a new login starts clean; when reading the cookie fails or gives null, the cleanup is
      // skipped.
      if (commandName.equalsIgnoreCase("Login")) {

        // Clean cache and credentials for client
        try {
          sessionId = sessionMgr.getSessionIdFromCookie(request);
        }
        catch (Exception e1) {}

        if (sessionId != null) {
          SessionDataManager.getInstance().removeAll(sessionId);
          sessionMgr.removeCredential(sessionId);
        }

        // The version header value is fixed in code; the schema version header is added only when
        // the WebDAV configuration exists and enables schema versioning.
        response.addHeader("DocuShare-Version", "6.5.1");
        servletUtils.loginWithXml(request, response);
        DSWebdavConfig webdavConfig = DSWebdavConfig.getConfig();
        if (webdavConfig != null && webdavConfig.getEnableSchemaVersioning()) {
          response.addHeader("DocuShare-Schema-Version", new Long(webdavConfig.getSchemaVersion()).toString());
        }
      }
      else if (commandName.equalsIgnoreCase("Logout")) {
        // Logout clears the same per-session data and credential but does not guard the cookie
        // lookup, so a failure there falls into the generic Exception catch.
        sessionId = sessionMgr.getSessionIdFromCookie(request);
        SessionDataManager.getInstance().removeAll(sessionId);
        sessionMgr.removeCredential(sessionId);
      }
      else {
        // PROPFIND/server is served with the admin session
        if (commandName.equalsIgnoreCase("PROPFIND") && commandArgs.length > 0 &&
            commandArgs[0].equalsIgnoreCase("server")) {
          String spaceName = (String) request.getAttribute(SpaceFilter.SPACE_ATTRIBUTE);
          if (mLogger.isDebugEnabled()) {
            mLogger.debug("runXml: request spacename is : " + spaceName);
          }
          dssession = amberDSService.getAdminSession();
          dssession.setSpace(spaceName);
        }
        else {
          data = authenticate(request, response, commandName, commandArgs, true);
          if (data == null) {
            return;
          }
          dssession = data.getSession();
        }

        /*******************
         * customer-specific certificate check
         *******************/
        if (triggerDirecTv) {
          mLogger.debug("DSWebServlet.runXML: Let's try the code");

          // With the certificate check on, PROPFIND/server requests and loopback callers pass; any
          // other caller whose login principal is in a configured priority group must send
          // isCertificateHeaderPresent set to true, or the DSAuthenticationException thrown below
          // becomes a 401 in its catch.
          String requestURI = request.getRequestURI();
          mLogger.debug("DSWebServlet.runXML: requestURI = " + requestURI);

          String requestQuery = request.getQueryString();
          mLogger.debug("DSWebServlet.runXML: requestQuery = " + requestQuery);

          boolean isPropFindServer = false;
          // The URI is lowercased, so any capitalization of propfind/server matches, but a
          // trailing slash after it does not.
          if (requestURI != null && requestURI.toLowerCase().endsWith("propfind/server")) {
            isPropFindServer = true;
          }
          mLogger.debug("DSWebServlet.runXML: isPropFindServer = " + isPropFindServer);

          boolean inAdminGroup = inAdminGroup(dssession);
          mLogger.debug("DSWebServlet.runXML: admin group = " + inAdminGroup);

          boolean headerThere = adminHeader(request);
          mLogger.debug("DSWebServlet.runXML: headerThere = " + headerThere);

          boolean localHost = isLocalHost(request);
          mLogger.debug("DSWebServlet.runXML: localHost = " + localHost);

          if (isPropFindServer) {
            mLogger.debug("DSWebServlet.runXML: isPropFindServer so let it go");
          }
          else {
            mLogger.debug("DSWebServlet.runXML: not isPropFindServer so check");

            if (localHost) {
              mLogger.debug("DSWebServlet.runXML: localHost so let it go");
            }
            else {
              mLogger.debug("DSWebServlet.runXML: not localHost so check");

              if (inAdminGroup && !headerThere) {
                mLogger.info("DSWebServlet.runXML: well bummer, have to kick this user to the curb");
                throw new DSAuthenticationException("Examplecorp auth error");
              }
            }
          }
        }


        if (dssession != null)

        {
          dssession.setLocale(locale);
          if (mLogger.isDebugEnabled()) {
            mLogger.debug("runXml: session spacename is : " + dssession.getSpace());
          }

          // Reject requests from XML client if password expired,
          // unless the unattendedApp system property is set to something other than false.
          boolean unattendedApp = (System.getProperty("unattendedApp") == null ||
                                   System.getProperty("unattendedApp").equalsIgnoreCase("false") ? true : false);

          // With the unattendedApp property unset or equal to false, an expired password gets 401
          // with an explanatory header and the method is never run; any other value lets the
          // request through.
          if (unattendedApp && dssession.mustChangePassword()) {
            mLogger.error("Password expired for XML client user: " + dssession.getLoginPrincipalHandle());
            response.addHeader("DocuShare-error", "Password is expired.");
            response.sendError(401, "Password is expired.");
            return;
          }
        }

        // Locate and run a DocuShare JDAV method
        method = amberDSService.methodManager.getMethod(commandName);
        if (method != null) {
          method.run(request, response, dssession, commandArgs);
        }
      }
      // Login and Logout reach this line with a null dssession, so their log entries carry no
      // session.
      servletUtils.writeAccessLog(dssession, request, commandName, commandArgs);
    }
    // implementation note: try..catch..catch must be in this order, because subclasses
    // must come first.

    catch (FederationUtils.ClickThroughRedirectException e) {
      // do nothing.   A redirect was already done and a sendRedirect or forward has been processed.
      return;
    }
    catch (DSWebdavException e) {
      // The WebDAV exception carries its own HTTP status, which is sent unchanged.
      e.printStackTrace();
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      response.sendError(e.getErrorCode());
    }
    catch (AuthenticationException e) {
      e.printStackTrace();
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }
    catch (DSAuthorizationException e) {
      e.printStackTrace();
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }
    catch (DSAuthenticationException e) {
      e.printStackTrace();
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }
    catch (DSInvalidLicenseException e) {
      e.printStackTrace();
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }
    catch (com.cymelia.docushare.DSLicenseException e) {
      e.printStackTrace();
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }
    catch (com.cymelia.docushare.DSBadStateException e) {
      e.printStackTrace();
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      response.sendError(503);
    }
    catch (DSException e) {
      // DS error codes that none of the specific catches handled are mapped to HTTP statuses, with
      // 500 for any code not listed.
      int errorCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
      mLogger.debug("DSWebServlet.runXml: DSException thrown, errorCode: " + e.errorCode);
      switch (e.errorCode) {
        case 3:
        case 14:
        case 1105:
          errorCode = HttpServletResponse.SC_NOT_FOUND; // HTTP 404 Not found
          break;
        case 4:
        case 8:
        case 9:
        case 12:
          errorCode = HttpServletResponse.SC_CONFLICT; // HTTP 409 Conflict
          break;
        case 5:
        case 40:
          errorCode = HttpServletResponse.SC_UNAUTHORIZED; // HTTP 401 Unauthorized
          break;
        case 6:
          errorCode = HttpServletResponse.SC_BAD_REQUEST; // HTTP 400 Bad request
          break;
        case 34:
          errorCode = HttpServletResponse.SC_FORBIDDEN; // HTTP 403 Forbidden
          break;
        case 37:
          errorCode = HttpServletResponse.SC_UNAUTHORIZED; // HTTP 401 Unauthorized
          break;
        case 2712:
          errorCode = HttpServletResponse.SC_SERVICE_UNAVAILABLE; //HTTP 503 Service unavailable
          break;
        default:
          errorCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR; // HTTP 500 Internal Server Error
          break;
      }
      e.printStackTrace();
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      mLogger.debug("DSWebServlet.runXml: sending errorCode: " + e.errorCode);
      response.sendError(errorCode);
    }
    catch (java.lang.IllegalArgumentException e) {
      int errorCode = HttpServletResponse.SC_BAD_REQUEST; // HTTP 400 bad request
      e.printStackTrace();
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      response.sendError(errorCode);
    }
    catch (Exception e) {
      // Other exceptions are only logged here; no error status is sent from this catch.
      mLogger.debug("DSWebServlet.runXml: Exception thrown, reason: " + e.getMessage());
      e.printStackTrace();
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
    }
    finally {
      // close the session unless it is an admin session
      if (dssession != null && !servletUtils.isAdminSession(dssession)) {
        try {
          dssession.close();
        }
        catch (DSException e2) {
        }
      }
    }

    if (mLogger.isTraceEnabled()) {
      long commandLatency=System.currentTimeMillis()-startTime;
      mLogger.trace("Total time to do the XML " + commandName + " command is " + commandLatency);
    }

  }
  
  /**
   * Flattens a group into the handle strings of its non-group members, recursing into any member
   * whose handle text contains "Group"; results build up in the list passed in, which is also
   * returned, and an exception ends the walk of that group with what has been collected so far.
   */
  private List<String> getMembersOfGroup(DSGroup groupObject, List<String> memberUsersList)
  {
    try {
      DSObjectIterator objIterator = groupObject.getMembers(DSSelectSet.NO_PROPERTIES);
      while (objIterator.hasNext()) {
        DSObject memberObject = objIterator.nextObject();
        String memberHandle = memberObject.getHandle().toString();
        if (memberHandle.indexOf("Group") != -1) {
          memberUsersList = getMembersOfGroup( (DSGroup) memberObject, memberUsersList); // recursive because 
          // could be a group inside a group.
        }
        else {
          memberUsersList.add(memberHandle);
        }
      }
    }
    catch (Exception ex) {
      mLogger.error("DSWebServlet.getMembersOfGroup: The exception in getMembersOfGroup is ", ex);
    }
    return memberUsersList;
  }
  
  
  /**
   * Returns whether the trigger jar exists under the lib directory of the path in the
   * com.cymelia.docushare.install system property; when that property is unset, string
   * concatenation makes the path begin with "null".
   */
  private boolean triggerDirecTvTest()
  {
    mLogger.debug("DSWebServlet.triggerDirecTvTest: check for jar");
    boolean result=false;
    
    String path=System.getProperty("com.cymelia.docushare.install")+"\\lib\\";
    String triggerFile=path+File.separator+PRIORITY_GROUP_TRIGGER_FILE;
    File file=new File(triggerFile);
    result=file.exists();
    return result;
  }
  
  /**
   * Reads the priorityGroup property from the config file on each call while the static field
   * stays null; a missing or unreadable file is logged and gives null, which inAdminGroup treats
   * as having no priority groups.
   */
  private String getPriorityGroup()
  {
    if(priorityGroup!=null) {
      return priorityGroup;
    }
    String path=System.getProperty("com.cymelia.docushare.install")+"\\config\\";
    String propsFile=path+File.separator+PRIORITY_GROUP_FILE;
    Properties pTemp=new Properties();
    try {
      pTemp.load(new FileInputStream(propsFile));
    } catch (Exception e) {
      mLogger.error("DSWebServlet.getPriorityGroup: failed to load property file "+e.getMessage());
      return null;
    }
    return pTemp.getProperty("priorityGroup");
  }
  
  /**
   * True when the login principal belongs to any group in the comma-separated priority list,
   * tested both against the recursively flattened member handles, ignoring case, and through the
   * group's containsMember. Entries without "Group" in their text are skipped, and an invalid
   * handle is logged before the next entry is tried; "Group-10, Group-12" checks both groups after
   * trimming.
   */
  private boolean inAdminGroup(DSSession dssession)
  {
    boolean result=false;
    String priorityGroupList=getPriorityGroup();
    mLogger.debug("DSWebServlet.inAdminGroup: priorityGroupList = "+priorityGroupList);
    if(priorityGroupList==null) {
      return false;
    }
    String reportGroups[] = priorityGroupList.split(",");
    for (int i = 0; i < reportGroups.length; i++) {
      try {
        String user = dssession.getLoginPrincipalHandle().toString();
        mLogger.debug("DSWebServlet.inAdminGroup: user = "+user);
        String grpHandle = reportGroups[i].trim();
        if (grpHandle.indexOf("Group") != -1) { // to make sure that the handle in the priority group list is a group
          DSGroup groupObj = (DSGroup) dssession.getObject(new DSHandle(grpHandle));
          List<String> memberUsersList = new LinkedList<String>();
          memberUsersList = getMembersOfGroup(groupObj, memberUsersList);
          ListIterator<String> memberUsersListIterator = memberUsersList.listIterator();
          while (memberUsersListIterator.hasNext()) {
            String memberHandle = memberUsersListIterator.next();
            if (dssession.getLoginPrincipalHandle().toString().equalsIgnoreCase(memberHandle)) {
              result = true;
              break;
            }
          }
          // now check if the user is a member of the group
          if (groupObj.containsMember(dssession.getLoginPrincipal())) {
            mLogger.debug("DSWebServlet.inAdminGroup: The logged user is in the specified group");
            result = true;
            break;
          }
        }
      }
      catch (com.cymelia.docushare.DSException ex) {
        mLogger.error("DSWebServlet.inAdminGroup: The group handle " + reportGroups[i] + " in Configuration file is not valid ", ex);
      }
    }
    return result;
  }
  
  // check the certificate request header

  private boolean adminHeader(HttpServletRequest request)
  {
    // True only when the isCertificateHeaderPresent header equals true in any letter case; a
    // missing header or any other value gives false.
    boolean result=false;
    Object isCertificateHeaderPresentFromReqHeader = request.getHeader("isCertificateHeaderPresent");
    mLogger.debug("DSWebServlet.adminHeader: isCertificateHeaderPresentFromReqHeader = "+isCertificateHeaderPresentFromReqHeader);
    if (isCertificateHeaderPresentFromReqHeader != null)  {
      if (((String)isCertificateHeaderPresentFromReqHeader).equalsIgnoreCase("true")) {
        result=true;
      }                
    }
    return result;
  }
  
  // check if the hostname requester is local i.e. localhost

  private boolean isLocalHost(HttpServletRequest request)
  {
    mLogger.debug("DSWebServlet.isLocalHost: start");
    boolean result=false;
    // getRemoteHost can return either a host name or an address depending on the container's
    // lookup settings, so the name and both IPv4 and IPv6 loopback forms are accepted.
    String hostName=request.getRemoteHost();
    mLogger.debug("DSWebServlet.isLocalHost: hostName = "+hostName);
    if(hostName.equalsIgnoreCase("localhost") || 
        hostName.equalsIgnoreCase("127.0.0.1") || 
        hostName.equalsIgnoreCase("::1") || 
        hostName.equalsIgnoreCase("0:0:0:0:0:0:0:1")) {
      result=true;
    }
    return result;
  }

  /**
   * Handles XML posted by non-legacy clients. After the same option-41 refusal as runXml it
   * authenticates, applies the certificate check without the PROPFIND/server exemption, builds an
   * XMLWebRequest with an archive session for /dsarchive URLs, and runs the named WebCommand,
   * through xmlPost when it implements XMLPostable, or else a URL-accessible VDF. Errors become
   * DSWeb exceptions that are printed as XML unless the client's Accept header asks for HTML, and
   * the finally block closes the user's session and the request.
   */
  private void runXmlPost(HttpServletRequest request, HttpServletResponse response, String commandName, String[] commandArgs, Locale locale, boolean archiveRequest)
      throws ServletException, IOException
  {
    long startTime = System.currentTimeMillis();

    DSConfig config = ConfigManager.getInstance().getDSConfig();

    // XML errors are used unless an Accept value starts with text/html or application/xhtml+xml; a
    // request with no Accept header also gets XML errors, because isAcceptHtml returns false for
    // it.
    boolean wantsXMLErrors = !isAcceptHtml(request);


    if ( (amberDSService.getAdminSession()).isEnabled(41L)) {
      mLogger.warn("DSWebServlet.runXml: Hosted Services is enabled therefore HTTPXML requests are disabled");
      response.sendError(401); // unauthorized
      return;
    }
    else {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("DSWebServlet.runXmlPost: request = " + request.getCookies());
        mLogger.debug("runXmlPost: commandName is : " + commandName);
        mLogger.debug("runXmlPost: charcterEncoding is : " + request.getCharacterEncoding() );
        mLogger.debug("runXmlPost: ContentType is : " + request.getContentType());
        mLogger.debug("runXmlPost: Context/PathInfo is : " + request.getContextPath() + request.getPathInfo());
      }
    }

    if (amberDSService.getState().equals("Running") &&
        amberDSService.getMode().equals("Admin")) {
    }

    DSSessionManager.getInstance();
    DSSession dssession = null;
    DSSession archiveDSSession = null;
    Map sessionMap = new HashMap();
    String sessionId = null;
    XMLWebRequest webRequest = null;

    try {
      HTTPServletDSSessionAuthData data = null;

      data = authenticate(request, response, commandName, commandArgs, true);
      if (data == null) {
        return;
      }
      dssession = data.getSession();
      // The locale is set before the certificate check and before the XMLWebRequest is built, so
      // both see the caller's locale.
      if (dssession != null) {
        dssession.setLocale(locale);
      }
      sessionId = data.getSessionId();

      /*****************
       * customer-specific certificate check
       ******************/
      if (triggerDirecTv) {
        mLogger.debug("DSWebServlet.runXMLPost: Let's try the code");

        boolean inAdminGroup = inAdminGroup(dssession);
        mLogger.debug("DSWebServlet.runXMLPost: admin group = " + inAdminGroup);

        boolean headerThere = adminHeader(request);
        mLogger.debug("DSWebServlet.runXMLPost: headerThere = " + headerThere);

        boolean localHost = isLocalHost(request);
        mLogger.debug("DSWebServlet.runXMLPost: localHost = " + localHost);

        if (localHost) {
          mLogger.debug("DSWebServlet.runXMLPost: localHost so let it go");
        }
        else {
          mLogger.debug("DSWebServlet.runXMLPost: not localHost so check");

          if (inAdminGroup && !headerThere) {
            mLogger.info("DSWebServlet.runXMLPost: well bummer, have to kick this user to the curb");
            throw new DSAuthenticationException("Examplecorp auth error");
          }
        }
      }

      // A command literally named doPost is rejected with a RuntimeException, which the generic
      // catch below prints as a system error.
      if (commandName.equals("doPost")) {
        throw new RuntimeException("can't happen -- commandName = "
                                   + commandName + "Context/PathInfo is"
                                   + request.getContextPath() + request.getPathInfo());
      }
      else {
        webRequest = new XMLWebRequest(getServletConfig().getServletContext(), sessionId, dssession, request, response, commandName, commandArgs, request.getQueryString(), vdfManager, locale);
        if (archiveRequest) {
          archiveDSSession = DSSessionManager.getInstance().createArchiveSession (dssession.getLoginPrincipalHandle());
          if (archiveDSSession != null){
            archiveDSSession.setLocale(dssession.getLocale());
            sessionMap.put (ARCHIVE_NAME, archiveDSSession);
            webRequest.setExternalSession(sessionMap);
            webRequest.setExternalServerName(ARCHIVE_NAME);
          }
        }

        sessionId = webRequest.getId();
        WebCommand command = (WebCommand) commandFactory.newCommand(commandName);

        if (command != null) {
          // An XMLPostable command returns a document that respondXMLDocument sends back as the
          // reply; other commands run just as they would for a browser.
          if (command instanceof XMLPostable) {
            webRequest.respondXMLDocument(((XMLPostable) command).xmlPost(webRequest));
          }
          else {
            command.run(webRequest);
          }
        }
        else {
          // Here the VDF is tried only when no WebCommand is registered under the name, the
          // reverse of runHtml's order; with neither, no handler runs.
          VDF vdf = null;
          vdf = vdfManager.lookup(commandName, locale);

          if (vdf != null && vdf.isURLAccessable()) {
            processVDF(request, response, commandName, commandArgs, sessionId, locale, webRequest, dssession, vdf, archiveRequest, sessionMap);
          }
        }
      }

      servletUtils.writeAccessLog(dssession, request, commandName, commandArgs);
    }
    // implementation note: try..catch..catch must be in this order, because subclasses
    // must come first.

    catch (FederationUtils.ClickThroughRedirectException e) {
      // do nothing.   A redirect was already done and a sendRedirect or forward has been processed.
      return;
    }
    catch (DSWebSystemException e) {
      // System errors are written to the error log first and then printed with a stack trace in
      // the format the client asked for.
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      printExceptionXMLPost(webRequest, e, true, wantsXMLErrors);
    }

    catch (DSWebException e) {
      // Same translation as runHtml apart from the query-expression and wrong-space cases; the
      // boolean argument only decides whether the trace also goes to standard error.
      boolean dsexception = e.getDetail() != null && e.getDetail() instanceof DSException;
      if (dsexception && (((DSException) e.getDetail()).errorCode == 3 ||
                          ((DSException) e.getDetail()).errorCode == 14)) {
        if (webRequest.getExternalServerName() != null) {
          printExceptionXMLPost(webRequest, new DSWebInfoException("not_found_archive"), true, wantsXMLErrors);
        } else {
          printExceptionXMLPost(webRequest, new DSWebInfoException("not_found"), true, wantsXMLErrors);
        }
      }

      else if (dsexception && ((DSException) e.getDetail()).errorCode == 35) {
        String errorMsg = e.getMessage();
        try {
          errorMsg = servletUtils.getErrorCodeString(35, locale);
        }
        catch (Exception e1) {
        }
        printExceptionXMLPost(webRequest, new DSWebSystemException(errorMsg), false, wantsXMLErrors);
      }
      else if (dsexception && e.getDetail() instanceof DSLicenseException) {
        int code = ((DSException) e.getDetail()).errorCode;
        String msg = "";
        try {
          msg = servletUtils.getErrorCodeString(code, locale);
        }
        catch (Exception e1) {
        }
        printExceptionXMLPost(webRequest, new DSWebInvalidLicenseException(e.getMessage(), msg, e), false, wantsXMLErrors);
      }
      else if (e instanceof DSWebAuthenticationException || e instanceof DSWebAuthorizationException) {
        // No stack trace for authentication and authorization errors.
        printExceptionXMLPost(webRequest, e, false, wantsXMLErrors);
      }
      else if (dsexception && e.getDetail() instanceof DSBadStateException) {
        int code = ((DSException) e.getDetail()).errorCode;
        String msg = ((DSException) e.getDetail()).getMessage();
        try {
          msg = servletUtils.getErrorCodeString(code, locale);
        }
        catch (Exception e1) {
        }
        printExceptionXMLPost(webRequest, new DSWebInfoException("server_unavailable", msg), true, wantsXMLErrors);
        servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      }
      else if (dsexception && ((DSException) e.getDetail()).errorCode == 43) {
        String msg = config.getMessage(((DSException) e.getDetail()).getMessage(), locale);
        printExceptionXMLPost(webRequest, new DSWebInfoException("server_unavailable", msg), false, wantsXMLErrors);
        servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      }
      else {
        printExceptionXMLPost(webRequest, e, true, wantsXMLErrors);
      }
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
    }
    catch (com.cymelia.docushare.authentication.AuthenticationException e) {
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      printExceptionXMLPost(webRequest, new DSWebAuthenticationException(e.getMessage(), e), false, wantsXMLErrors);
    }
    catch (com.cymelia.docushare.DSAuthorizationException e) {
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      // Error code 51 is reported as an expired session.
      if (e.errorCode == 51) {
        printExceptionXMLPost(webRequest, new DSWebSessionExpiredException(e.getMessage(), e), false, wantsXMLErrors);
      } else {
        printExceptionXMLPost(webRequest, new DSWebAuthorizationException(e.getMessage(), e), false, wantsXMLErrors);
      }
    }
    catch (com.cymelia.docushare.DSAuthenticationException e) {
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      printExceptionXMLPost(webRequest, new DSWebAuthorizationException(e.getMessage(), e), false, wantsXMLErrors);
    }
    catch (com.cymelia.docushare.DSInvalidLicenseException e) {
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      printExceptionXMLPost(webRequest, new DSWebInvalidLicenseException(e.getMessage(), e), false, wantsXMLErrors);
    }
    catch (com.cymelia.docushare.DSLicenseException e) {
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);

      //check if license exception is because of some date check.
      boolean isDate = true;
      Date date = null;

      try {
        date = new Date(e.getMessage());
      }
      catch (Exception ex) {
        isDate = false;
      }

      //Case for some date exception. Deal with them.
      if (!isDate) {
        int code = e.getErrorCode();
        String msg = e.getMessage();
        try {
          msg = servletUtils.getErrorCodeString(code, locale);
        }
        catch (Exception e1) {
        }
        printExceptionXMLPost(webRequest, new DSWebInvalidLicenseException(e.getMessage(), msg, e), true, wantsXMLErrors);
      }
      else {
        // Here the formatted date text becomes the exception's main message, and the numeric code
        // is kept as the message if the formatting throws.
        int code = ((DSException) e).errorCode;
        String message = String.valueOf(code);
        try {
          String datumFieldFormat = servletUtils.getErrorCodeString(code, locale);
          String localizedStrDate = GenericUtil.dateToString(date, locale);
          Object[] arguments = {
            localizedStrDate
          };
          message = MessageFormat.format(AmberUtility.escapeValue(datumFieldFormat), arguments);
        }
        catch (Exception e1) {
        }
        printExceptionXMLPost(webRequest, new DSWebInvalidLicenseException(message, e), false, wantsXMLErrors);
      }
    }
    catch (com.cymelia.docushare.DSBadStateException e) {
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      String msg = e.getMessage();
      try {
        int code = ((DSException) e).errorCode;
        msg = servletUtils.getErrorCodeString(code, locale);
      }
      catch (Exception ex) {
      }
      printExceptionXMLPost(webRequest, new DSWebInfoException("server_unavailable", msg), true, wantsXMLErrors);
    }
    catch (DSPasswordPolicyException e) {
      int code = ((DSException) e).errorCode;
      String message = String.valueOf(code);
      try {
        String datumFieldFormat = servletUtils.getErrorCodeString(code, locale);
        Object[] arguments = {
          e.getMessage()
        };
        message = MessageFormat.format(AmberUtility.escapeValue(datumFieldFormat), arguments);
      }
      catch (Exception e1) {
        // The error code is used as the message in this case.
      }
      printExceptionXMLPost(webRequest, new DSWebPasswordPolicyException(message), false, wantsXMLErrors);
    }

    catch (com.cymelia.docushare.DSException e) {
      // errorCode stays 0 unless a branch needs a bare HTTP status instead of an error document;
      // only code 37 sets one, giving 401 with nothing printed.
      int errorCode = 0;
      mLogger.debug("DSWebServlet.runXmlPost: DSException thrown, errorCode: " + e.errorCode);

      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      switch (e.errorCode) {
        case 5:
          printExceptionXMLPost(webRequest, new DSWebAccessPolicyException(e.getMessage(), e), false, wantsXMLErrors);
          break;
        case 3:
          printExceptionXMLPost(webRequest, new DSWebInfoException("not_found"), true, wantsXMLErrors);
          break;
        case 1157:
          printExceptionXMLPost(webRequest, new DSWebInfoException("quota_exceeded"), true, wantsXMLErrors);
          break;
        case 1533:
          printExceptionXMLPost(webRequest, new DSWebInfoException("cannot_change_record"), true, wantsXMLErrors);
          break;
        case 34:
          printExceptionXMLPost(webRequest, new DSWebInvalidLicenseException(e.getMessage(), e), false, wantsXMLErrors);
          break;
        case 35:
          String errorMsg = e.getMessage();
          try {
            errorMsg = servletUtils.getErrorCodeString(e.errorCode, locale);
          }
          catch (Exception e1) {
          }
          printExceptionXMLPost(webRequest, new DSWebSystemException(errorMsg), false, wantsXMLErrors);
          break;

        case 40:
          printExceptionXMLPost(webRequest, new DSWebAuthorizationException(e.getMessage(), e), false, wantsXMLErrors);
          break;

        case 36:
          printExceptionXMLPost(webRequest, new DSWebTooManyFailedLoginsException(), false, wantsXMLErrors);
          break;

        case 37:
          errorCode = 401;
          break;

        case 43:
          String msg = config.getMessage(e.getMessage(), locale);
          servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
          printExceptionXMLPost(webRequest, new DSWebInfoException("server_unavailable", msg), false, wantsXMLErrors);
          break;

        default:
          // Treat unknown exceptions as system errors.
          printExceptionXMLPost(webRequest, new DSWebSystemException(e.getMessage(), e), true, wantsXMLErrors);
          break;
      }
      if (errorCode != 0) {
        mLogger.debug("DSWebServlet.runXmlPost: sending errorCode: " + e.errorCode);
        response.sendError(errorCode);
      }
    }
    catch (Exception e) {
      // Any unexpected errors or exceptions are generally treated
      // like system errors.

      mLogger.warn("DSWebServlet.runXmlPost: Exception thrown, reason: " + e.getMessage(), e);
      servletUtils.writeErrorLog(e, dssession, request, commandName, commandArgs);
      printExceptionXMLPost(webRequest, new DSWebSystemException(e.getMessage(), e), true, wantsXMLErrors);
    }

    finally {
      // close the session unless it is an admin session
      if (dssession != null && !servletUtils.isAdminSession(dssession)) {
        try {
          dssession.close();
        }
        catch (DSException e2) {
        }
      }
      if (webRequest != null) {
        try {
          webRequest.close();
        }
        catch (Exception e) {
        }
      }
    }

    if (mLogger.isTraceEnabled()) {
      long commandLatency=System.currentTimeMillis()-startTime;
      mLogger.trace("Total time to do the XML POST " + commandName + " command is " + commandLatency);
    }

  }


  protected Locale getLocale(HttpServletRequest request)
      throws ServletException
  {

    AmberUtility amberUtility = AmberUtility.getInstance();
    // The request attribute holds Locale.toString, for example "en_US", not the Locale object
    // itself.
    Locale locale = amberUtility.getLocale(request);
    request.setAttribute("locale", locale.toString());
    return locale;
  }

  /**************************************************************************
   * Return an array of the arguments in a pathInfo.
   *
   * @param pathInfo
   * @return
   */
  public String[] getArgs(String pathInfo)
  {
    // Browser and XML paths both call this form, so a '+' in a path segment is kept as a literal
    // character.
    return getArgs(pathInfo, false);
  }


  /**
   * Used to get args from path info, with a flag to enable
   * a hack to convert '+' into spaces.
   *
   * @param pathInfo
   * @param plusHack Flag to do the conversion, true means do conversion.
   * @return string array containing the args.
   */
  public static String[] getArgs(String pathInfo, boolean plusHack)
  {
    // Handle requests like /dsweb and /dsweb/
    if (pathInfo == null) {
      // Null path info, as for a request to the bare servlet path, is treated as the HomePage
      // command.
      pathInfo = "HomePage";
    }
    // Trim off the dscgi stuff
    int dscgiIndex = pathInfo.indexOf("/dscgi/ds.py");
    // Everything up to and including the 12-character "/dscgi/ds.py" is dropped, so
    // "/dscgi/ds.py/Get/File-9" becomes "/Get/File-9".
    if (dscgiIndex > -1) {
      pathInfo = pathInfo.substring(dscgiIndex + 12, pathInfo.length()); // chop off dscgi stuff
    }

    // StringTokenizer skips empty segments, so "//Get//x/" gives [Get, x]; a path made only of
    // slashes has no tokens and becomes HomePage, so the result is never empty.
    StringTokenizer st = new StringTokenizer(pathInfo, "/");
    int length = st.countTokens();
    if (length == 0) {
      //The home page defaults to HomePage now.
      pathInfo = "HomePage";
      st = new StringTokenizer(pathInfo, "/");
      length = st.countTokens();
    }

    String[] args = new String[length];
    for (int i = 0; i < length; i++) {
      String arg = st.nextToken();

      // Optionally turn '+' back into spaces.
      if (plusHack && (arg.indexOf('+') != -1)) {
        // Only callers passing true get this conversion, for example "My+File" becomes "My File".
        arg = arg.replace('+', ' ');
      }

      args[i] = arg;
    }
    return args;
  }

  // This keeps a map of command sets that
  // are converted.
  // The elements mean: 0 - new command; 1 - after handle - either str to append for zero length or new URL diff;
  static {
    // Example: NewVersion/File-4 is rewritten to Add/Document-4/Version, while History/Document-4
    // becomes ViewVersions/Document-4/ because its append string is empty.
    commandConvMap.put("NewVersion", new String[] {"Add", "Version"});
    commandConvMap.put("History", new String[] {"ViewVersions", ""});
    commandConvMap.put("GetRepr", new String[] {"GetRendition", ""});
    commandConvMap.put("ViewProps", new String[] {"Services", ""});
  }

  private String convertArgs(String[] args)
  {
    if (args.length == 0) {
      //null should not be legal, but I coded this for safety.
      return null;
    }
    boolean isModified = false;
    String command = args[0];
    String handle = null;
    String appends = null;
    int length = 0;

    // Did command change?
    if (commandConvMap.containsKey(args[0])) {
      isModified = true;
      command = ((String[]) commandConvMap.get(args[0]))[0];
      appends = ((String[]) commandConvMap.get(args[0]))[1];
    }

    // Did handle change "File-" to "Document-"?
    if (args.length > 1) {
      handle = args[1];
      // The text after the prefix is kept as it is, so File-77 becomes Document-77.
      if (handle.startsWith(filePrefix)) {
        handle = documentPrefix + handle.substring(filePrefix.length());
        isModified = true;
      }
    }

    if (isModified) {
      // Construct new URL with the Amber Base without extra params
      DSConfig config = ConfigManager.getInstance().getDSConfig();
      // The URL is built from the configured base and command path rather than from the incoming
      // request, so the original query string is not carried over.
      StringBuffer buf = new StringBuffer(config.getUrlAmberBase());
      buf.append(config.getUrlAmberCommand());
      buf.append(command);
      if (handle != null) {
        buf.append("/");
        buf.append(handle);
        // length marks the end of the handle; when nothing is appended after it, a trailing slash
        // is added below. Without a handle length stays 0, which a non-empty buffer never equals.
        length = buf.length();
      }

      // Append extra params, if exist
      if (appends != null && !appends.equals(""))
        buf.append("/").append(appends);
      else {
        // With no append string, the original segments after the handle are carried over, so
        // GetRepr/File-2/a.pdf becomes GetRendition/Document-2/a.pdf.
        if (args.length > 2) {
          for (int i = 2; i < args.length; i++) {
            buf.append("/").append(args[i]);
          }
        }
      }

      // Required if no append string or no extra params
      if (buf.length() == length) {
        buf.append("/");
      }
      return buf.toString();
    }
    else {
      return null;
    }

  }


  private boolean isXmlPost(HttpServletRequest request)
  {
    String userAgent = request.getHeader("User-Agent");
    if (userAgent != null) {
      if (isLegacyClient(userAgent)) {
        return false;
      }
    }
    String contentType = request.getContentType();
    if (contentType == null) {
      return false;
    }
    contentType = contentType.toLowerCase();
    return contentType != null
        && contentType.startsWith("application/")
        && (contentType.indexOf("/xml") != -1 || contentType.indexOf("+xml") != -1);
  }

  private boolean isHttpXmlRequest(HttpServletRequest request)
  {
    // No User-Agent means the browser path, legacy agents always qualify and agents starting with
    // MSIE or Mozilla never do; any other agent qualifies when an Accept value begins with
    // text/xml or application/xml. Only the start of each value is tested, so "text/html,
    // text/xml" does not match.
    String userAgent = request.getHeader("User-Agent");

    if (userAgent == null) {
      return false;
    }
    if (isLegacyClient(userAgent)) {
      return true;
    }
    if (isWebClient(userAgent)) {
      // Real web browser client
      return false;
    }
    Enumeration e = request.getHeaders("Accept");
    while (e.hasMoreElements()) {
      String accept = (String) e.nextElement();
      for (int i = 0; i < ACCEPT_XML_TYPES.length; i++) {
        if (accept.startsWith(ACCEPT_XML_TYPES[i])) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean isAcceptHtml(HttpServletRequest request)
  {
    // As in isHttpXmlRequest, only the start of each Accept value is tested, so a combined value
    // like "application/xml, text/html" does not count as accepting HTML.
    Enumeration e = request.getHeaders("Accept");
    if (!e.hasMoreElements()) {
      // no Accept header? Then we don't know what to expect.
      return false;
    }
    while (e.hasMoreElements()) {
      String accept = (String) e.nextElement();
      if (accept.startsWith("text/html")) {
        return true;
      }
      if (accept.startsWith("application/xhtml+xml")) {
        return true;
      }
    }
    return false;
  }

  private boolean isLegacyClient(String userAgent)
  {
    // Case-insensitive substring test, so "MyApp DSAXESS/2" counts as a legacy client.
    return userAgent.toLowerCase().indexOf(USER_AGENT_DSSDK.toLowerCase()) != -1;
  }

  private boolean isWebClient(String userAgent)
  {
    // regionMatches is called with ignoreCase false, so only exact-case prefixes match;
    // "mozilla/5.0" is not treated as a browser.
    return userAgent.regionMatches(false, 0, USER_AGENT_MSIE, 0, USER_AGENT_MSIE.length())
        || userAgent.regionMatches(false, 0, USER_AGENT_MOZILLA, 0, USER_AGENT_MOZILLA.length());
  }

  /**
   * Report an unknown command as not found.
   */
  private void printArgs(String commandName, String[] args, java.util.Map params, HttpServletResponse response)
      throws ServletException, IOException
  {
    // if the command is unknown then answer with a page not found HTTP status
    response.setStatus(response.SC_NOT_FOUND);
    return;
  }

  /**
   * Create Locale based on the String in the provided
   * format: [language](<_=->[Country])* ex: en_US
   *
   * @param localeStr
   * @return Locale
   */
  private Locale constructLocale(String localeStr)
  {
    // Example: "pt-br" gives language pt and country BR; an empty string has no tokens, leaving
    // theLanguage null, so toLowerCase throws NullPointerException.
    Locale theLocale = null;
    String theLanguage = null;
    String theCountry = null;
    StringTokenizer theTokens
        = new StringTokenizer(localeStr, "_-");

    if (theTokens.hasMoreTokens())
      theLanguage = theTokens.nextToken();
    if (theTokens.hasMoreTokens())
      theCountry = theTokens.nextToken();
    if (theCountry != null)
      theLocale = new Locale(theLanguage.toLowerCase(), theCountry.toUpperCase());
    else
      theLocale = new Locale(theLanguage.toLowerCase());

    return theLocale;
  }


  public static DSURLInfo getUrlInfo(DSServerID serverID)
      throws DSException {
    // Cache the URL info per server
    DSURLInfo urlInfo = null;

    // The lookup and the remote connect both happen under one lock on urlBindMap, so callers for
    // any server wait on each other, even while a connect is in progress.
    synchronized (urlBindMap) {
      urlInfo = (DSURLInfo) urlBindMap.get(serverID);

      if (urlInfo != null) {
        // A cached entry is pinged on every call; a RemoteException evicts it and raises
        // DSException 28 rather than reconnecting, so the next call makes a fresh connection.
        try {
            if (urlInfo != null) {
              // ping the service to make sure it hasn't gone away
              urlInfo.ping();
            }
            return urlInfo;
          }
          catch (RemoteException rm) {
            // getting a RemoteException means the object has
            // probably died. Remove the RMI handle from the cache
            urlBindMap.remove(serverID);
            // just to make it explicit
            urlInfo = (DSURLInfo) urlBindMap.get(serverID);

            throw new DSException(28,
                      "Cannot get 'URL info' for site " + serverID.toString(),
                                              rm);

          }

      }

      try {
        String serverIdString = serverID.toString();
        // A server ID without a port gets 1099, the default RMI registry port, so server ds1 is
        // looked up as //ds1:1099/DSWebServlet.ops.
        if (serverIdString.indexOf (":") == -1) {
          serverIdString = serverIdString + ":" + "1099";
        }
        String bindName = "//" + serverIdString + "/" + "DSWebServlet.ops";
        urlInfo = (DSURLInfo) com.cymelia.docushare.connect.DSConnect.connect(bindName);
      }
      catch (Exception e) {
        throw new DSException(28,
                "Cannot find 'URL info service' for site " + serverID.toString(),
                              e);

      }

      urlBindMap.put(serverID, urlInfo);
      return urlInfo;
    }
  }

  private void processVDF (HttpServletRequest request, HttpServletResponse response, String commandName, String[] commandArgs, String sessionId, Locale locale, WebRequest webRequest, DSSession dssession, VDF vdf, boolean archiveRequest, Map sessionMap)
      throws ServletException, DSException, DSWebException, IOException, Exception
  {
    VDFSession vdfSession = null;

    // Every command except login, help, the API and Atom feeds, image store, password change,
    // error and any Confirmation page stores the request as the session bookmark.
    if (!commandName.equals("Login") &&  !commandName.equals("PropHelp") && !commandName.equals("API1") && !commandName.equals("API2") && !commandName.equals("Atom") && !commandName.equals("AtomSummary") && !commandName.startsWith("ImageStore") && !commandName.equals("ChangeExpiredPassword") && !commandName.equals("ApplyError") && commandName.indexOf("Confirmation") == -1) {
      setBookmark(request);
    }

    DSConfig config = ConfigManager.getInstance().getDSConfig();
    String commandUrl = config.getUrlAmberCommand();
    if (!archiveRequest) {
      // For archive requests the VDF session runs on the dsarchive session taken from sessionMap
      // instead of the user's regular session.
      vdfSession = new VDFSession(dssession, vdfManager, sessionId, commandUrl, request.getSession(), request, response);
    } else {
      vdfSession = new VDFSession((DSSession)sessionMap.get("dsarchive"), vdfManager, sessionId, commandUrl, request.getSession(), request, response);
    }
    // The VDF session, web request and VDF request are stored on the servlet request under the
    // VDF_ keys and linked to each other, so templates can reach them and printException can ask
    // the VDF session whether it wants XML errors.
    request.setAttribute(VDF_SESSION_KEY, vdfSession);
    webRequest.setVDFSession(vdfSession);
    request.setAttribute(VDF_WEB_REQUEST_KEY, webRequest);
    vdfSession.setWebRequest(webRequest);
    VDFRequestImpl vdfRequest = null;
    if (!archiveRequest) {
      vdfRequest = new VDFRequestImpl(vdfSession, vdf.getArgs(), commandArgs, webRequest.getParameterMap(), sessionId, commandName);
    } else {
      vdfSession.setExternalSession(sessionMap);
      vdfSession.setExternalServerName(ARCHIVE_NAME);
      vdfRequest = new VDFRequestImpl(vdfSession, vdf.getArgs(), commandArgs, webRequest.getParameterMap(), sessionId, commandName, ARCHIVE_NAME, sessionMap);
    }
    request.setAttribute(VDF_REQUEST_KEY, vdfRequest);
    // The last argument is false only for admin sessions.
    webRequest.printVDF(vdf, vdfRequest, !servletUtils.isAdminSession(dssession));
  }

  /**
   * Already a synchronized map, yet getUrlInfo also locks it explicitly so that its check, connect
   * and put happen as one step.
   */
  private static Map urlBindMap = Collections.synchronizedMap(new HashMap());
  public static final String HISTORY_SESSION_BEAN = "docushare.historyCircularQueue";
  public static final String BREADCRUMB_SESSION_BEAN = "docushare.breadcrumbCircularQueue";
  public static final String CLIPBOARD_SESSION_BEAN = "docushare.clipboardCircularQueue";
  public static final String CUT_CLIPBOARD_SESSION_BEAN = "docushare.cutClipboardCircularQueue";
  public static final String CUT_FROM_SPACE_CLIPBOARD_SESSION_BEAN = "docushare.cutFromSpaceClipboardCircularQueue";
  public static final String CLIPBOARD_SHORTCUT_SESSION_BEAN = "docushare.clipboardShortcutCircularQueue";
  public static final String USER_MSGS_SESSION_BEAN = "docushare.userMsgsCircularQueue";
  public static final String ERROR_MSGS_SESSION_BEAN = "docushare.errorMsgsSet";
  public static final String COMPLETION_MSG_SESSION_BEAN = "docushare.completionMsg";
  public static final String DRAGDROP_LIMIT_REMOVED_FILES_SESSION = "docushare.dragDropLimitRemovedFiles";

  public static final String ERROR_FILES_STRING_SESSION = "docushare.errorFilesString";

  private HashMap federationEnablerCache = new HashMap();

  private FederationEnabler getFederationEnabler(String serverIDString) throws DSException
  {
    // Lookup and connect run under the cache's lock; when the ID has no port, 1099 is added and
    // the enabler is looked up as //host:1099/DSWebServlet.ops.enabler. Any connect failure
    // becomes DSException 28.
    synchronized (federationEnablerCache) {
      FederationEnabler e = (FederationEnabler) federationEnablerCache.get(serverIDString);
      if (e != null) {
        return e;
      }
      try {
        if (serverIDString.indexOf(":") == -1) {
          serverIDString = serverIDString + ":" + "1099";
        }
        String bindName = "//" + serverIDString + "/DSWebServlet.ops.enabler";
        e = (FederationEnabler) DSConnect.connect(bindName);
        federationEnablerCache.put(serverIDString, e);
        return e;
      }
      catch (Exception exception) {
        throw new DSException(28,
          "DSWebServlet.getFederationEnabler, trying this serverIDString: " + serverIDString, exception);
      }
    }
  }
}
