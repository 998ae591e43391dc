package jp.co.beltelio.docushare.amber;

public class DSWebOfficeAuthenticationException extends DSWebOfficeException {
}
