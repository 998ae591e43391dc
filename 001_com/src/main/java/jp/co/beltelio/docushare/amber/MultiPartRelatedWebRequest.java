/*
 * Names each body part of a multipart/related request for the form reading it inherits: the name
 * from the superclass is used first, and only a part left without one falls back to its Content-ID
 * header.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.util.Locale;

import javax.mail.BodyPart;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.vdf.VDFManager;

/**
 * A multipart/related request: read as a multipart form, a part without a disposition name
 * being named by its Content-ID (without the angle brackets).
 */
public class MultiPartRelatedWebRequest extends MultiPartFormDataWebRequest {

    public MultiPartRelatedWebRequest(ServletContext servletContext, String sessionId, DSSession dssession,
            HttpServletRequest request, HttpServletResponse response, String commandName,
            String[] commandArgs, String queryString, VDFManager vdfManager, Locale locale)
            throws DSException, DSWebException {
        super(servletContext, sessionId, dssession, request, response, commandName, commandArgs,
                queryString, vdfManager, locale);
    }

    protected String getPartName(BodyPart part) throws Exception {
        String name = super.getPartName(part);
        String[] id = part.getHeader("Content-ID");
        if (name == null && id != null) {
            // Strips one leading '<' and one trailing '>' from the first Content-ID value, so
            // <img1@host> becomes img1@host; an ID without brackets is kept as it is, and any
            // later Content-ID headers are ignored.
            name = id[0].replaceAll("^<|>$", "");
        }
        return name;
    }
}
