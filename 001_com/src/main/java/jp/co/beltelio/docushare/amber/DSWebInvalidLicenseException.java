package jp.co.beltelio.docushare.amber;

public class DSWebInvalidLicenseException extends DSWebException {
}
