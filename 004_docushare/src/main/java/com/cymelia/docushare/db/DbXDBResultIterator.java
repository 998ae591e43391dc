/*
 * Holds an ordered list of DbXDBResultItem objects and lets callers walk it with hasNext and next,
 * or render it as a DOM subtree, a plain-text string or a serialized XML string. The walking
 * cursor is one lazily created iterator shared by hasNext and next, and reset discards it so the
 * following hasNext starts again at the first item. The rendering methods each open their own
 * iterator over the list, so they neither move nor depend on that cursor. The two add methods
 * append items and create the list first if it is null.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSException;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DbXDBResultIterator implements Serializable {
    static final long serialVersionUID = 890170261312764400L;

    /**
     * Backing list; every cast in this class assumes each element is a DbXDBResultItem.
     */
    protected ArrayList dbXDBResultItems;
    /**
     * Cursor shared by hasNext and next; null means not started, so the next hasNext call begins
     * again from the first item.
     */
    protected Iterator iter = null;

    public DbXDBResultIterator() {
        dbXDBResultItems = new ArrayList();
    };

    /**
     * Keeps the caller's list itself, so changes made through either reference show in both.
     */
    public DbXDBResultIterator(ArrayList dbXDBResultItems) {
        this.dbXDBResultItems = dbXDBResultItems;
    };

    public int size() {
        return dbXDBResultItems.size();
    }

    /**
     * Creates the cursor on the first call, which is why next goes through this method before
     * reading.
     */
    public boolean hasNext() {
        if (iter == null) {
            iter = dbXDBResultItems.iterator();
        }
        return iter.hasNext();
    }

    public DbXDBResultItem next() throws DSException {
        // Calling hasNext here lets next work without a prior hasNext call; an exhausted or empty
        // list raises DatabaseException with code 13 instead of the iterator's own exception.
        if (hasNext() == false) {
            throw new DatabaseException(13, "Accessing DbXDBResultIterator.next() on a DbXDBResultIterator that is closed or empty");
        }
        return (DbXDBResultItem)iter.next();
    }

    // 
    // adds in the dom for the result set (and all the individual elements)
    // to the given resultsetElement.
    //
    public void toDOM(Element resultsetElement) {
	toDOM(resultsetElement, false);
    }
    
    /**
     * For each item, appends a result element holding a meta element (handle, an optional
     * webdav_uri, then one child per selected property) followed by the item's hits; with two
     * items the given element gains two result children in list order.
     */
    public void toDOM(Element resultsetElement, boolean showXDBAttributes) {
        // layout resultset
        Document doc = resultsetElement.getOwnerDocument();
        Iterator resultIter = dbXDBResultItems.iterator(); 
        while (resultIter.hasNext()) {
            DbXDBResultItem dbItem = (DbXDBResultItem)resultIter.next();
            Element resultElement = doc.createElement("result");
            resultsetElement.appendChild(resultElement);
            Element metaElem = doc.createElement("meta");
            resultElement.appendChild(metaElem);

            // add meta info: the handle and the webdav path.
            //
            Element handleElem = doc.createElement("handle");
            handleElem.appendChild(doc.createTextNode(dbItem.getDbResultItem().getHandle().toString()));
            metaElem.appendChild(handleElem);
            String webdavPath = dbItem.getWebdavPath();
            if (webdavPath != null) {
                Element uriElem = doc.createElement("webdav_uri");
                uriElem.appendChild(doc.createTextNode(webdavPath));
                metaElem.appendChild(uriElem);
            }
            
            // rip through the result's props (i.e. what was selected in 
            // the SELECT stmt). add these to metaElem.
            //
            Map properties = dbItem.getDbResultItem().getProperties();
            Set propNames = properties.keySet();
            Iterator iter = propNames.iterator();
            while (iter.hasNext()) {
                String propName = (String)iter.next();
                // The property key becomes the element name, so keys must be legal XML names or
                // createElement throws.
                Element propElem = doc.createElement(propName);
                Object propVal = dbItem.getDbResultItem().getProperties().get(propName);
                // A null value still yields an empty element, so every selected property appears
                // in the output.
                if (propVal != null) {
                    propElem.appendChild(doc.createTextNode(propVal.toString()));
                }
                metaElem.appendChild(propElem);
                
            }

            // add the hits to the result element.
            //
            dbItem.toHitElement(resultElement, showXDBAttributes);
            

        }
    }

    /**
     * Concatenates each item's own text for the given url, in list order; an empty list gives an
     * empty string.
     */
    public String toAscii(String url) {
        StringBuffer buf = new StringBuffer("");
        Iterator resultIter = dbXDBResultItems.iterator(); 
        while (resultIter.hasNext()) {
            DbXDBResultItem dbItem = (DbXDBResultItem)resultIter.next();
            buf.append(dbItem.toAscii(url));
        }
      
        return buf.toString();
    }

    public String toHitStrings() {
        String hitString = null;

        // don't produce hit strings if no results!
        //
        if (this.size() == 0) {
            return "";
        }

        // layout resultset using xerces's DocumentImpl.
        //
        Document doc = new DocumentImpl();
        Element resultsetElement = doc.createElement("resultset");
        doc.appendChild(resultsetElement);
        try {
            toDOM(resultsetElement);

            // Drop the document into a String
            //
            OutputFormat format = new OutputFormat(doc);
            StringWriter stringOut = new StringWriter();		
            XMLSerializer serial = new XMLSerializer(stringOut,format);
            serial.serialize(doc.getDocumentElement());
            hitString = stringOut.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return hitString;
    }

    /**
     * Only the cursor is dropped; the items stay, so hasNext and next walk the same list again.
     */
    public void reset() {
        iter = null;
    }

    public void add(DbXDBResultItem oneResultItem) {
        if (dbXDBResultItems == null) {
            dbXDBResultItems = new ArrayList();
        }
        dbXDBResultItems.add(oneResultItem);
    }

    /**
     * A null list is ignored; the given items are appended after the existing ones in their own
     * order.
     */
    public void add(ArrayList resultItems) {
        if (resultItems == null) {
            return;
        }
        if (dbXDBResultItems == null) {
            dbXDBResultItems = new ArrayList();
        }
        dbXDBResultItems.addAll(resultItems);
    }

}
