package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.query.DSQuery;

import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * The view of a search query; it holds the query as it was given.
 */
public class VDFQueryImpl extends VDFBaseProxyObject implements VDFQuery {

    private final DSQuery dsquery;

    public VDFQueryImpl(VDFSession session, DSQuery dsquery) {
        super(session);
        this.dsquery = dsquery;
    }
}
