package jp.co.beltelio.docushare.amber;

public class VDFInvalidArgumentException extends Exception {
}
