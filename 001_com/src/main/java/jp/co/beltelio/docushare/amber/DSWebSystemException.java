package jp.co.beltelio.docushare.amber;

public class DSWebSystemException extends DSWebException {
}
