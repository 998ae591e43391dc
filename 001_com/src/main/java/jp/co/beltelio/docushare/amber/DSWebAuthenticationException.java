package jp.co.beltelio.docushare.amber;

public class DSWebAuthenticationException extends DSWebException {
}
