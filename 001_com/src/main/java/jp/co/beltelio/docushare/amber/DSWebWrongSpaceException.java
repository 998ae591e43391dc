package jp.co.beltelio.docushare.amber;

public class DSWebWrongSpaceException extends DSWebException {
}
