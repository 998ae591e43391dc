package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.vdf.VDFManager;

/**
 * A posted form (application/x-www-form-urlencoded): the container reads its fields with
 * those of the query string, as UTF-8 unless the client names a charset.
 */
public class URLEncodedWebRequest extends NoContentWebRequest {

    public URLEncodedWebRequest(ServletContext servletContext, String sessionId, DSSession dssession,
            HttpServletRequest request, HttpServletResponse response, String commandName,
            String[] commandArgs, String queryString, VDFManager vdfManager, Locale locale)
            throws DSException, DSWebException {
        super(servletContext, sessionId, dssession, request, response, commandName, commandArgs,
                queryString, vdfManager, locale);
    }
}
