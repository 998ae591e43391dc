package jp.co.beltelio.docushare.amber.object;

public interface VDFConfig {
}
