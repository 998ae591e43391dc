/*
 * Maps XML-client method names to Method instances, and registers PROPFIND as its one method.
 * Propfind builds one JDOM element tree and writes it as pretty-printed UTF-8 XML. For the
 * argument "server" the tree is a server element carrying the server id. For any other argument it
 * is an object element for that handle, with a property child for each non-null property and, if
 * the Depth header is "1", an object child for each containment destination.
 */
package jp.co.beltelio.docushare.webdav.amber;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.Method;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/** The methods of the XML clients, by name. */
public class HttpXmlMethodManager {

    /**
     * Keys must be upper case, because getMethod upper-cases the name before the look-up:
     * "propfind" finds "PROPFIND".
     */
    private Map mMethods = new HashMap();

    public HttpXmlMethodManager() {
        mMethods.put("PROPFIND", new Propfind());
    }

    /**
     * Return the method of that name (any letter case), or null.
     */
    public Method getMethod(String name) {
        return (Method) mMethods.get(name.toUpperCase());
    }

    /**
     * PROPFIND/server answers the server's id; PROPFIND/&lt;handle&gt; the object's properties,
     * and with the header "Depth: 1" also the objects it contains.
     */
    static class Propfind extends Method {

        public void run(HttpServletRequest request, HttpServletResponse response, DSSession dssession,
                String[] args) throws DSWebdavException, DSException, IOException {
            // The exception's code is the HTTP status to answer with, here 400.
            if (args.length == 0) {
                throw new DSWebdavException(HttpServletResponse.SC_BAD_REQUEST, "PROPFIND needs a handle");
            }
            Element root;
            // "server" is matched in any letter case, so "SERVER" also gets the server id rather
            // than being read as a handle.
            if (args[0].equalsIgnoreCase("server")) {
                root = new Element("server");
                root.setAttribute("id", dssession.getServer().getID().toString());
            } else {
                DSObject object = dssession.getObject(new DSHandle(args[0]));
                root = describe(object);
                DSPropDesc[] descs = object.getPropDescs();
                for (int i = 0; i < descs.length; i++) {
                    Object value = object.get(descs[i].getName());
                    // Null properties are left out; every other value is written with
                    // String.valueOf.
                    if (value != null) {
                        root.addContent(new Element("property").setAttribute("name", descs[i].getName())
                                .setText(String.valueOf(value)));
                    }
                }
                // Only the exact text "1" adds children; a missing header or any other value such
                // as "0" lists the object alone.
                if ("1".equals(request.getHeader("Depth"))) {
                    // The select set asks for the title, which describe reads for each child.
                    DSObjectIterator children = object.getDestinations("containment", 0, new DSSelectSet("title"));
                    while (children.hasNext()) {
                        root.addContent(describe(children.nextObject()));
                    }
                }
            }
            // The content type is set before the body is written, since it cannot change once
            // output has begun.
            response.setContentType("text/xml; charset=UTF-8");
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), response.getOutputStream());
        }

        private static Element describe(DSObject object) throws DSException {
            // String.valueOf turns a null title into the text "null" instead of failing.
            return new Element("object").setAttribute("handle", object.getHandle().toString())
                    .setAttribute("class", object.getHandle().getClassName())
                    .setAttribute("title", String.valueOf(object.getTitle()));
        }
    }
}
