package jp.co.beltelio.docushare.amber;

public class DSWebInfoException extends DSWebException {
}
