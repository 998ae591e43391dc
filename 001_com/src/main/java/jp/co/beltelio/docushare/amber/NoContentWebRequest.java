/*
 * Keeps a request's parameters in its own insertion-ordered map, filled once in the constructor
 * from the servlet request and then read and extended through the accessors. getParameterMap hands
 * out that same map and addParameter edits it, so every caller shares and can change one state,
 * which close empties.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.vdf.VDFManager;

/**
 * A request without a body: its parameters are those of the query string. The other kinds
 * of request add the parameters of their body.
 */
public class NoContentWebRequest extends WebRequest {

    /** the parameters, name to values; commands may change it */
    protected Map mParams = new LinkedHashMap();

    public NoContentWebRequest(ServletContext servletContext, String sessionId, DSSession dssession,
            HttpServletRequest request, HttpServletResponse response, String commandName,
            String[] commandArgs, String queryString, VDFManager vdfManager, Locale locale)
            throws DSException, DSWebException {
        init(servletContext, sessionId, dssession, request, response, commandName, commandArgs,
                queryString, vdfManager, locale);
        // The charset has to be set before getParameterMap runs, because the container decodes
        // parameters on the first read; UTF-8 is used only when the client named no charset.
        if (request.getCharacterEncoding() == null) {
            try {
                request.setCharacterEncoding("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new DSWebSystemException(e);
            }
        }
        mParams.putAll(request.getParameterMap());
    }

    /**
     * Add a value to the named parameter.
     */
    protected void addParameter(String name, String value) {
        String[] old = (String[]) mParams.get(name);
        // Copies the old values into an array one longer and appends the new value, so values keep
        // their arrival order: {"a"} plus "b" gives {"a","b"}, and an absent name gets a
        // one-element array.
        String[] values = new String[old == null ? 1 : old.length + 1];
        if (old != null) {
            System.arraycopy(old, 0, values, 0, old.length);
        }
        values[values.length - 1] = value;
        mParams.put(name, values);
    }

    public String getParameter(String name) {
        String[] values = (String[]) mParams.get(name);
        // An empty array counts as absent, so null comes back instead of an index error on element
        // 0.
        return values == null || values.length == 0 ? null : values[0];
    }

    public String[] getParameterValues(String name) {
        return (String[]) mParams.get(name);
    }

    public Map getParameterMap() {
        return mParams;
    }

    public Iterator getParameterNames() {
        return mParams.keySet().iterator();
    }

    public void close() {
        mParams.clear();
    }
}
