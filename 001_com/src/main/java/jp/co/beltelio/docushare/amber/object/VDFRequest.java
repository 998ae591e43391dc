package jp.co.beltelio.docushare.amber.object;

/**
 * The request a page is written for.
 */
public interface VDFRequest {
}
