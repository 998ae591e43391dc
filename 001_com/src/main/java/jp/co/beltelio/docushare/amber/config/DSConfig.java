package jp.co.beltelio.docushare.amber.config;

public class DSConfig {
}
