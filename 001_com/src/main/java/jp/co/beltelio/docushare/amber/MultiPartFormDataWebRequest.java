/*
 * Turns a multipart/form-data body into ordinary request parameters after the base request is set
 * up: each named part adds one parameter, and any failure becomes a DSWebSystemException keeping
 * its cause.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import javax.mail.BodyPart;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.vdf.VDFManager;

/**
 * A multipart form (multipart/form-data): each part is a parameter named by its
 * Content-Disposition; a file part's value is its file name, another part's its text (UTF-8).
 */
public class MultiPartFormDataWebRequest extends NoContentWebRequest {

    public MultiPartFormDataWebRequest(ServletContext servletContext, String sessionId, DSSession dssession,
            HttpServletRequest request, HttpServletResponse response, String commandName,
            String[] commandArgs, String queryString, VDFManager vdfManager, Locale locale)
            throws DSException, DSWebException {
        super(servletContext, sessionId, dssession, request, response, commandName, commandArgs,
                queryString, vdfManager, locale);
        try {
            // The whole body is buffered in memory, and the request's content type supplies the
            // part boundary.
            MimeMultipart multipart = new MimeMultipart(
                    new ByteArrayDataSource(request.getInputStream(), request.getContentType()));
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart part = multipart.getBodyPart(i);
                String name = getPartName(part);
                // Parts with no Content-Disposition header or no name parameter are skipped.
                if (name != null) {
                    // A file part adds only its file name, not its bytes: a part named upload with
                    // filename a.txt adds upload=a.txt.
                    addParameter(name, part.getFileName() != null ? part.getFileName() : readText(part));
                }
            }
        } catch (Exception e) {
            throw new DSWebSystemException("Can't read the multipart request", e);
        }
    }

    /**
     * Return the part's parameter name: the name of its Content-Disposition.
     */
    protected String getPartName(BodyPart part) throws Exception {
        String[] disposition = part.getHeader("Content-Disposition");
        // Only the first Content-Disposition header is parsed; its name parameter may be absent,
        // giving null.
        return disposition == null ? null : new ContentDisposition(disposition[0]).getParameter("name");
    }

    /**
     * Reads the part's whole body into memory in 4096-byte chunks.
     */
    private static String readText(BodyPart part) throws Exception {
        InputStream in = part.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // Decodes as UTF-8 whatever charset the part declares.
        return out.toString("UTF-8");
    }
}
