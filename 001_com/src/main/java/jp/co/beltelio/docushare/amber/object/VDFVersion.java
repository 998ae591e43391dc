package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * The view of a document version.
 */
public interface VDFVersion extends VDFObject {

    /**
     * Returns the text of the version's file.
     */
    public String get_content() throws DSException, DSWebException;
}
