package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * The view of a user, with the user's page preferences.
 */
public interface VDFUser extends VDFObject {

    /**
     * Returns the number of items the user wants on a page.
     */
    public int pageSize() throws DSException, DSWebException;

    public boolean opt_out_office_integration() throws DSException;
}
