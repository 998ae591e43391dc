package jp.co.beltelio.docushare.amber;

public interface FederationEnabler {
}
