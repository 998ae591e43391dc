package jp.co.beltelio.docushare.amber.object;

/**
 * The view of a search query.
 */
public interface VDFQuery extends VDFProxyObject {
}
