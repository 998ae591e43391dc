package jp.co.beltelio.docushare.amber.object;

import jp.co.beltelio.docushare.amber.VDFSession;

import org.apache.log4j.Logger;

/**
 * Base of the proxy view objects: they keep the session they work in.
 */
public abstract class VDFBaseProxyObject implements VDFProxyObject {

    protected VDFSession session;
    protected Logger mLogger = Logger.getLogger(getClass());

    protected VDFBaseProxyObject(VDFSession session) {
        this.session = session;
    }
}
