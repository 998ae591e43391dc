package jp.co.beltelio.docushare.amber;

public class DSWebAuthorizationException extends DSWebException {
}
