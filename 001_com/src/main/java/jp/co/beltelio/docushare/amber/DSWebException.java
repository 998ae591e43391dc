package jp.co.beltelio.docushare.amber;

public class DSWebException extends Exception {
}
