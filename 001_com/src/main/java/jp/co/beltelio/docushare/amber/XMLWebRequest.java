/*
 * Turns an XML request body into request parameters. After the superclass constructor has set up
 * the request, the body is parsed with JDOM and each direct child of the root is added through
 * addParameter. Any failure while parsing or adding, checked or unchecked, ends construction with
 * a DSWebSystemException.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.vdf.VDFManager;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * An XML post: each child element of the document's root is a parameter named by the
 * element, with its text as value (repeated elements give several values).
 */
public class XMLWebRequest extends NoContentWebRequest {

    public XMLWebRequest(ServletContext servletContext, String sessionId, DSSession dssession,
            HttpServletRequest request, HttpServletResponse response, String commandName,
            String[] commandArgs, String queryString, VDFManager vdfManager, Locale locale)
            throws DSException, DSWebException {
        super(servletContext, sessionId, dssession, request, response, commandName, commandArgs,
                queryString, vdfManager, locale);
        try {
            SAXBuilder builder = new SAXBuilder();
            // Entity references are left unexpanded, and the parser refuses any body with a
            // DOCTYPE declaration, so such a post fails the build and surfaces as the
            // DSWebSystemException below.
            builder.setExpandEntities(false);
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = builder.build(request.getInputStream()).getRootElement();
            for (Iterator i = root.getChildren().iterator(); i.hasNext();) {
                // Only direct children count, and getText gives just the text held right under the
                // child, so grandchild elements, attributes and the root's own text are ignored.
                Element child = (Element) i.next();
                addParameter(child.getName(), child.getText());
            }
        } catch (Exception e) {
            throw new DSWebSystemException("Can't read the XML post", e);
        }
    }
}
