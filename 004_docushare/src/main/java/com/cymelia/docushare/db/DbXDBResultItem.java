package com.cymelia.docushare.db;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One full-text search hit: the object found, its WebDAV path and the passages that matched.
 */
public class DbXDBResultItem implements Serializable
{
    static final long serialVersionUID = 1L;

    private final DbResultItem dbResultItem;
    private final String webdavPath;
    private final String[] hits;

    public DbXDBResultItem(DbResultItem dbResultItem, String webdavPath, String[] hits)
    {
        this.dbResultItem = dbResultItem;
        this.webdavPath = webdavPath;
        this.hits = hits == null ? new String[0] : hits;
    }

    public DbResultItem getDbResultItem()
    {
        return dbResultItem;
    }

    public String getWebdavPath()
    {
        return webdavPath;
    }

    public String[] getHits()
    {
        return hits;
    }

    /**
     * Adds a "hits" element holding one "hit" per passage; with showXDBAttributes each hit also
     * carries its number.
     */
    public void toHitElement(Element resultElement, boolean showXDBAttributes)
    {
        Document doc = resultElement.getOwnerDocument();
        Element hitsElement = doc.createElement("hits");
        for (int i = 0; i < hits.length; i++) {
            Element hit = doc.createElement("hit");
            if (showXDBAttributes) hit.setAttribute("number", String.valueOf(i + 1));
            hit.appendChild(doc.createTextNode(hits[i]));
            hitsElement.appendChild(hit);
        }
        resultElement.appendChild(hitsElement);
    }

    /**
     * The hit as text: the object's URL under the given base, then each passage on a line.
     */
    public String toAscii(String url)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(url).append('/').append(dbResultItem.getHandle()).append('\n');
        for (int i = 0; i < hits.length; i++) {
            buf.append("  ").append(hits[i]).append('\n');
        }
        return buf.toString();
    }
}
