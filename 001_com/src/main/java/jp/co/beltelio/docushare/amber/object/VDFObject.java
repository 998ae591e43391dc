package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * What page templates and commands see of a server object.
 */
public interface VDFObject {

    /**
     * Returns the name of the object's class.
     */
    public String classname() throws DSException;

    /**
     * Returns the object's size in bytes.
     */
    public long size() throws DSException, DSWebException;

    /**
     * Marks the object as one from an external (archive) server, whose URLs differ.
     */
    public void setFromExternalServer(boolean fromExternalServer);

    /**
     * Keeps the text snippet of a search hit on this object.
     */
    public void putSnippet(String snippet);
}
