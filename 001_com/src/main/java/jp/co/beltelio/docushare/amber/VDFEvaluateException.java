package jp.co.beltelio.docushare.amber;

public class VDFEvaluateException extends Exception {
}
