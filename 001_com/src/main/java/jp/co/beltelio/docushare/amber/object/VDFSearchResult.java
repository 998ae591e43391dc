package jp.co.beltelio.docushare.amber.object;

/**
 * The view of a search's results, page by page.
 */
public interface VDFSearchResult extends VDFProxyObject {
}
