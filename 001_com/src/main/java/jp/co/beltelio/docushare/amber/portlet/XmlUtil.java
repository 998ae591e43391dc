package jp.co.beltelio.docushare.amber.portlet;

import java.util.List;

import jp.co.beltelio.docushare.amber.DSWebSystemException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/** XPath look-ups in JDOM documents. */
public class XmlUtil {

    /**
     * Return the nodes (elements, attributes, text) that the XPath selects.
     */
    public List selectNodes(Document document, String xpath) throws DSWebSystemException {
        try {
            return XPath.selectNodes(document, xpath);
        } catch (JDOMException e) {
            throw new DSWebSystemException("Bad XPath " + xpath, e);
        }
    }
}
