package jp.co.beltelio.docushare.amber;

public class DSWebIncompleteException extends DSWebException {
}
