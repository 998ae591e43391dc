package jp.co.beltelio.docushare.amber;

public class DSWebPasswordExpiredException extends DSWebException {
}
