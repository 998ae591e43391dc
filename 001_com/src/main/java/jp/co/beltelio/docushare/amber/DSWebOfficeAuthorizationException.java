package jp.co.beltelio.docushare.amber;

public class DSWebOfficeAuthorizationException extends DSWebOfficeException {
}
