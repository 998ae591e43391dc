package jp.co.beltelio.docushare.amber;

public class DSWebSessionExpiredException extends DSWebException {
}
