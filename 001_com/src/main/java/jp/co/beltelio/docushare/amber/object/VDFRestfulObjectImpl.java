package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.property.DSPropDesc;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A view object that gives its object's properties as an XML document, the resource "/properties":
 * &lt;properties handle="..." classname="..." xlink:href="URL"&gt;&lt;title&gt;...&lt;/title&gt;...
 * (one element per value of each property).
 */
public class VDFRestfulObjectImpl extends VDFObjectImpl implements Restful {

    protected static final Namespace XLINK = Namespace.getNamespace("xlink", "http://www.w3.org/1999/xlink");

    public VDFRestfulObjectImpl(DSObject dsobject, VDFSession session) {
        super(dsobject, session);
    }

    public Document get(String resource) throws DSWebException, DSException {
        if (!resource.equals("/properties")) {
            throw new VDFInvalidArgumentException(resource);
        }
        Element root = new Element("properties");
        addNamespaceDeclarations(root);
        root.setAttribute("handle", dsobject.getHandle().toString());
        root.setAttribute("classname", classname());
        root.setAttribute("href", get_url(), XLINK);
        for (DSPropDesc desc : dsobject.getPropDescs()) {
            Object value = dsobject.get(desc.getName());
            for (Object one : value instanceof Object[] ? (Object[]) value : new Object[] { value }) {
                root.addContent(new Element(desc.getName()).setText(one == null ? "" : one.toString()));
            }
        }
        return new Document(root);
    }

    /**
     * Declares on the element the namespaces that the resource documents use.
     */
    public void addNamespaceDeclarations(Element element) {
        element.addNamespaceDeclaration(XLINK);
    }
}
