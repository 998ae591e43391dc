package jp.co.beltelio.docushare.amber;

public class DSWebOfficeException extends DSWebException {
}
