package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSSavedQuery;

import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * The request a page is written for: the page's arguments (named by the page's #args), the
 * request parameters, the command's result and the object named by the "handle" argument.
 */
public class VDFRequestImpl implements VDFRequest {

    private final VDFSession session;
    private final VDFSimpleObject result;
    private final String handle;
    private final Map params;
    private Map args = new HashMap();
    private boolean isTempLoginAdmin = false;
    private VDFObject object = null;
    private VDFSearchResultImpl searchResult = null;

    public VDFRequestImpl(VDFSession session) {
        this(session, null, null);
    }

    public VDFRequestImpl(VDFSession session, VDFSimpleObject result) {
        this(session, result, null);
    }

    public VDFRequestImpl(VDFSession session, VDFSimpleObject result, String handle) {
        this.session = session;
        this.result = result;
        this.handle = handle;
        this.params = session.getWebRequest().getParameterMap();
    }

    /**
     * A request by URL: the command's path arguments are given the page's argument names. The
     * object a "handle" argument names is read at once, so that a missing or refused object
     * gives its error before the page is written.
     */
    public VDFRequestImpl(VDFSession session, String[] argNames, String[] commandArgs, Map params,
                          String sessionId, String commandName) throws DSException, DSWebException {
        this.session = session;
        this.result = null;
        this.handle = null;
        this.params = params;
        for (int i = 0; i < argNames.length && i < commandArgs.length; i++) {
            args.put(argNames[i], commandArgs[i]);
        }
        object();
    }

    /**
     * A request by URL to an external server's page; the session already works on that server.
     */
    public VDFRequestImpl(VDFSession session, String[] argNames, String[] commandArgs, Map params,
                          String sessionId, String commandName, String externalName, Map sessionMap)
        throws DSException, DSWebException {
        this(session, argNames, commandArgs, params, sessionId, commandName);
    }

    public VDFSimpleObject result() {
        return result;
    }

    public Map args() {
        return args;
    }

    public Map param() {
        return params;
    }

    /**
     * Replaces the page's arguments.
     */
    public void reset_cmd_args(Map args) {
        this.args = args;
    }

    /**
     * Marks the page as written with the admin session for a user who is not signed in.
     */
    public void setIsTempLoginAdmin(boolean isTempLoginAdmin) {
        this.isTempLoginAdmin = isTempLoginAdmin;
    }

    public boolean isTempLoginAdmin() {
        return isTempLoginAdmin;
    }

    /**
     * Returns the handle given with the result, else the "handle" argument, or null.
     */
    public DSHandle getHandle() {
        String h = handle != null ? handle : (String) args.get("handle");
        return h == null ? null : new DSHandle(h);
    }

    /**
     * Returns the content rules of the site, for the rule manager pages.
     */
    public VDFContentRuleMgr contentRuleMgr() {
        return new VDFContentRuleMgrImpl(session, this);
    }

    /**
     * Returns the view of the object named by the handle, or null if there is no handle.
     */
    public VDFObject object() throws DSException, DSWebException {
        if (object == null && getHandle() != null) {
            object = session.getVDFObject(getHandle());
        }
        return object;
    }

    /**
     * Returns the search results the page shows: those of the saved query that a request by URL
     * names, else those of the query stored for the container (the result's handle, else the
     * request's).
     */
    public VDFSearchResultImpl search_result() throws DSException, DSWebException {
        if (searchResult == null) {
            DSObject named = result == null && getHandle() != null ? session.getDSSession().getObject(getHandle()) : null;
            searchResult = named instanceof DSSavedQuery ? new VDFSearchResultImpl(session, (DSSavedQuery) named)
                : new VDFSearchResultImpl(session, this);
        }
        return searchResult;
    }
}
