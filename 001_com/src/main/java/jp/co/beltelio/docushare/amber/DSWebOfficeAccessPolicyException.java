package jp.co.beltelio.docushare.amber;

public class DSWebOfficeAccessPolicyException extends DSWebOfficeException {
}
