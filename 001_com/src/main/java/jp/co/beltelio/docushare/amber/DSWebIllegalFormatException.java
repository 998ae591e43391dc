package jp.co.beltelio.docushare.amber;

public class DSWebIllegalFormatException extends DSWebException {
}
