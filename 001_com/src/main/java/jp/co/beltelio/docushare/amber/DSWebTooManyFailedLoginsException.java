package jp.co.beltelio.docushare.amber;

public class DSWebTooManyFailedLoginsException extends DSWebException {
}
