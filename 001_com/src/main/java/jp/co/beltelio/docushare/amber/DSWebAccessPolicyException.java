package jp.co.beltelio.docushare.amber;

public class DSWebAccessPolicyException extends DSWebException {
}
