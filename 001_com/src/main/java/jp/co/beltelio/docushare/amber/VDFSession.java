package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFConfigImpl;
import jp.co.beltelio.docushare.amber.object.VDFObject;
import jp.co.beltelio.docushare.amber.object.VDFObjectImpl;
import jp.co.beltelio.docushare.amber.object.VDFRecord;
import jp.co.beltelio.docushare.amber.object.VDFRecordImpl;
import jp.co.beltelio.docushare.amber.object.VDFRestfulObjectImpl;
import jp.co.beltelio.docushare.amber.object.VDFUser;
import jp.co.beltelio.docushare.amber.object.VDFUserImpl;
import jp.co.beltelio.docushare.amber.object.VDFVersionImpl;
import jp.co.beltelio.docushare.amber.vdf.VDF;
import jp.co.beltelio.docushare.amber.vdf.VDFManager;

/**
 * The session as page templates and view objects see it: the DSSession, the web request, the
 * user's paging values and session values, and the settings of the page being written.
 */
public class VDFSession {

    // HttpSession attributes: paging values (followed by scope/application/name), session values,
    // messages for the user's next page
    private static final String PAGING = "jp.co.beltelio.docushare.amber.paging/";
    private static final String VALUES = "jp.co.beltelio.docushare.amber.values";
    private static final String USER_MSGS = "jp.co.beltelio.docushare.amber.user_msgs";

    // in the web app module, so made by name
    private static final String DOCUMENT_CLASS = "jp.co.beltelio.docushare.amber.object.VDFDocumentImpl";

    private DSSession dssession;
    private final VDFManager vdfManager;
    private final String commandUrl;
    private HttpServletRequest request;
    private WebRequest webRequest;
    private Map externalSession;
    private boolean external;
    private Map<String, String> pageHeaders = Collections.emptyMap();
    private VDFRecord record = null;

    public VDFSession(DSSession dssession, VDFManager vdfManager) {
        this(dssession, vdfManager, null, null, null, null, null);
    }

    public VDFSession(DSSession dssession, VDFManager vdfManager, HttpServletRequest request) {
        this(dssession, vdfManager, null, null, null, request, null);
    }

    /**
     * @param commandUrl the command URL below the URL base (e.g. "dsweb/"), or null for the
     *                   configured one
     */
    public VDFSession(DSSession dssession, VDFManager vdfManager, String sessionId,
                      String commandUrl, HttpSession httpSession, HttpServletRequest request,
                      HttpServletResponse response) {
        this.dssession = dssession;
        this.vdfManager = vdfManager;
        this.commandUrl = commandUrl;
        this.request = request;
    }

    public void setWebRequest(WebRequest webRequest) {
        this.webRequest = webRequest;
        if (request == null) {
            request = webRequest.getHttpRequest();
        }
    }

    public WebRequest getWebRequest() {
        return webRequest;
    }

    public DSSession getDSSession() {
        return dssession;
    }

    public HttpServletRequest getHttpRequest() {
        return request;
    }

    public HttpSession getHttpSession() {
        return request.getSession();
    }

    public Locale getLocale() {
        return dssession.getLocale();
    }

    public Locale getDateFormatLocale() {
        return getLocale();
    }

    /**
     * Returns the date pattern kept under that message key (the key itself when there is none).
     */
    public String getDateTimeStringFormat(String key) {
        return getConfig().getMessage(key, getLocale());
    }

    public String getUserAgent() {
        String agent = request.getHeader("User-Agent");
        return agent == null ? "" : agent;
    }

    /**
     * Returns the URL of the commands, e.g. /dsweb/.
     */
    public String getCommandBase() {
        DSConfig config = getConfig();
        return config.getUrlAmberBase() + (commandUrl == null ? config.getUrlAmberCommand() : commandUrl);
    }

    /**
     * Returns the URL of the commands in the space of the object's session.
     */
    public String getCommandBase(DSObject dsobject) throws DSException {
        return getCommandBase(dsobject.getSession().getSpace());
    }

    /**
     * Returns the URL of the commands in the space (e.g. /sales/dsweb/); a null or blank space
     * is no space.
     */
    public String getCommandBase(String space) {
        if (space == null || space.trim().isEmpty()) {
            return getCommandBase();
        }
        return getConfig().getUrlAmberBase() + space + "/"
            + (commandUrl == null ? getConfig().getUrlAmberCommand() : commandUrl);
    }

    /**
     * Makes the sessions of the request's external servers known; setExternalServerName then
     * picks the one the page runs on.
     */
    public void setExternalSession(Map sessionMap) {
        this.externalSession = sessionMap;
    }

    public void setExternalServerName(String name) {
        if (externalSession != null && externalSession.get(name) != null) {
            dssession = (DSSession) externalSession.get(name);
            external = true;
        }
    }

    public VDF lookupVDF(String name) throws DSWebException {
        return vdfManager == null ? null : vdfManager.lookup(name, getLocale());
    }

    public VDFObject getVDFObject(DSHandle handle) throws DSException, DSWebException {
        return getVDFObject(dssession.getObject(handle));
    }

    public VDFObject getVDFObject(DSHandle handle, DSSelectSet select) throws DSException, DSWebException {
        return getVDFObject(dssession.getObject(handle, select));
    }

    /**
     * Returns the view object of the object's class: document, version, user, or any other.
     */
    public VDFObject getVDFObject(DSObject dsobject) throws DSException, DSWebException {
        VDFObjectImpl vdfobject;
        if (dsobject.isTypeOf("Document")) {
            try {
                vdfobject = (VDFObjectImpl) Class.forName(DOCUMENT_CLASS)
                    .getConstructor(DSDocument.class, VDFSession.class)
                    .newInstance(dsobject, this);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof DSException) {
                    throw (DSException) e.getCause();
                }
                throw new DSWebSystemException(DOCUMENT_CLASS, (Exception) e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new DSWebSystemException(DOCUMENT_CLASS, e);
            }
        } else if (dsobject.isTypeOf("Version")) {
            vdfobject = new VDFVersionImpl(dsobject, this);
        } else if (dsobject.isTypeOf("User")) {
            vdfobject = new VDFUserImpl(dsobject, this);
        } else {
            vdfobject = new VDFRestfulObjectImpl(dsobject, this);
        }
        vdfobject.setFromExternalServer(external);
        return vdfobject;
    }

    /**
     * Returns the views of the collections that the user may see.
     */
    public VDFArrayList collections() throws DSException, DSWebException {
        VDFArrayList list = new VDFArrayList();
        DSObjectIterator iterator = dssession.instances("Collection", new DSSelectSet("title"));
        while (iterator.hasNext()) {
            list.add(getVDFObject(iterator.nextObject()));
        }
        return list;
    }

    /**
     * Returns the view of the signed-in user.
     */
    public VDFUser loginUser() throws DSException, DSWebException {
        return (VDFUser) getVDFObject(dssession.getLoginPrincipal());
    }

    /**
     * Returns the records classification view of the page being written (one per page).
     */
    public VDFRecord record() {
        if (record == null) {
            record = new VDFRecordImpl(this);
        }
        return record;
    }

    // ---------------------------------------------------------------- values kept in the session

    public Object getPagingValue(String scope, String application, String name, Object defaultValue) {
        Object value = getHttpSession().getAttribute(PAGING + scope + "/" + application + "/" + name);
        return value == null ? defaultValue : value;
    }

    public int getPagingValue_int(String scope, String application, String name, int defaultValue) {
        Object value = getPagingValue(scope, application, name, null);
        return value == null ? defaultValue : Integer.parseInt(value.toString());
    }

    public boolean getPagingValue_boolean(String scope, String application, String name,
                                          boolean defaultValue) {
        Object value = getPagingValue(scope, application, name, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }

    public void setPagingValue(String scope, String application, String name, Object value) {
        getHttpSession().setAttribute(PAGING + scope + "/" + application + "/" + name, value);
    }

    public void setPagingValue_int(String scope, String application, String name, int value) {
        getHttpSession().setAttribute(PAGING + scope + "/" + application + "/" + name, value);
    }

    public void set_value(String name, String value) {
        values().put(name, value);
    }

    public String get_value(String name, String defaultValue) {
        String value = values().get(name);
        return value == null ? defaultValue : value;
    }

    private Map<String, String> values() {
        Map<String, String> values = (Map<String, String>) getHttpSession().getAttribute(VALUES);
        if (values == null) {
            values = new HashMap<String, String>();
            getHttpSession().setAttribute(VALUES, values);
        }
        return values;
    }

    /**
     * Keeps a message (provider, type, message) for the user's next page.
     */
    public void set_user_msg(Map message) {
        List messages = (List) getHttpSession().getAttribute(USER_MSGS);
        if (messages == null) {
            messages = new ArrayList();
        }
        messages.add(message);
        getHttpSession().setAttribute(USER_MSGS, messages);
    }

    /**
     * Returns the messages kept for the user, once: they are then dropped.
     */
    public List user_msgs() {
        List messages = (List) getHttpSession().getAttribute(USER_MSGS);
        getHttpSession().removeAttribute(USER_MSGS);
        return messages == null ? Collections.EMPTY_LIST : messages;
    }

    // ---------------------------------------------------------------- the page being written

    /**
     * Takes the header settings of the page being written (see VDF).
     */
    public void setPageHeaders(Map<String, String> headers) {
        this.pageHeaders = headers;
    }

    public String getContentType() {
        return pageHeaders.get("type");
    }

    public String getContentDisposition() {
        return pageHeaders.get("disposition");
    }

    public String getDoctypePublic() {
        return pageHeaders.get("doctype-public");
    }

    public String getDoctypeSystem() {
        return pageHeaders.get("doctype-system");
    }

    /**
     * Returns true if the page is of a type that takes no XML declaration or doctype (not
     * HTML or XML).
     */
    public boolean isIllDefinedDoctype() {
        String type = getContentType();
        return type != null && !type.contains("html") && !type.contains("xml");
    }

    public boolean getXFormsPostProcesssingRequired() {
        return pageHeaders.containsKey("xforms");
    }

    public String getXFormsProcessorRequested() {
        return pageHeaders.get("xforms");
    }

    /**
     * Returns true if the client asks for XML rather than HTML.
     */
    public boolean wantsXMLErrors() {
        String accept = request.getHeader("Accept");
        return accept != null && accept.contains("xml") && !accept.contains("html");
    }

    /**
     * Returns an img tag with the attributes (a relative src is below the URL base).
     */
    public String img(Map attributes) {
        StringBuilder tag = new StringBuilder("<img");
        for (Object key : attributes.keySet()) {
            String value = String.valueOf(attributes.get(key));
            if (key.equals("src") && !value.startsWith("/") && !value.contains(":")) {
                value = getConfig().getUrlAmberBase() + value;
            }
            tag.append(' ').append(key).append("=\"")
                .append(value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
                .append('"');
        }
        return tag.append(" />").toString();
    }

    /**
     * Returns true if all the office features named in "features" (comma-separated) hold:
     * windows_only (the browser runs on Windows), not_opt_out (the user has not opted out), and
     * any other feature as set in the view settings (VDFConfigImpl) as office.<feature>.
     */
    public boolean enableOfficeIntegration(Map args) throws DSException, DSWebException {
        for (String feature : String.valueOf(args.get("features")).split(",")) {
            feature = feature.trim();
            boolean holds;
            if (feature.equals("windows_only")) {
                holds = getUserAgent().toLowerCase().contains("win");
            } else if (feature.equals("not_opt_out")) {
                holds = !loginUser().opt_out_office_integration();
            } else {
                holds = VDFConfigImpl.isSet("office." + feature);
            }
            if (!holds) {
                return false;
            }
        }
        return true;
    }

    private DSConfig getConfig() {
        return ConfigManager.getInstance().getDSConfig();
    }
}
