package jp.co.beltelio.docushare.amber.object;

/**
 * A view object that stands for something other than one server object (a search, a rule list).
 */
public interface VDFProxyObject {
}
