package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSUser;

import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * The view of a user: the preferences kept as the user's properties (page_size, homepage_url,
 * home_space, opt_out_office_integration).
 */
public class VDFUserImpl extends VDFRestfulObjectImpl implements VDFUser {

    public VDFUserImpl(DSObject dsobject, VDFSession session) {
        super(dsobject, session);
    }

    public boolean is_guest() {
        return ((DSUser) dsobject).isGuestUser();
    }

    /**
     * @exception VDFEvaluateException "no_page_size" if the user has not chosen one
     */
    public int pageSize() throws DSException, VDFEvaluateException {
        Object size = dsobject.get("page_size");
        if (size == null) {
            throw new VDFEvaluateException("no_page_size");
        }
        return Integer.parseInt(size.toString());
    }

    public boolean opt_out_office_integration() throws DSException {
        return Boolean.TRUE.equals(dsobject.get("opt_out_office_integration"));
    }

    /**
     * Returns the page the user chose to see after signing in, or null.
     */
    public String get_homepage_url() throws DSException {
        return (String) dsobject.get("homepage_url");
    }

    /**
     * Returns the user's home space, or " " for none.
     */
    public String getHomeSpace() throws DSException {
        String space = (String) dsobject.get("home_space");
        return space == null || space.isEmpty() ? " " : space;
    }
}
