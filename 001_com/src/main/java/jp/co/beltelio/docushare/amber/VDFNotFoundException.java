package jp.co.beltelio.docushare.amber;

public class VDFNotFoundException extends Exception {
}
