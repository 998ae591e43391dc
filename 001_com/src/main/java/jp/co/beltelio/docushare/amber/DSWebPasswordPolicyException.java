package jp.co.beltelio.docushare.amber;

public class DSWebPasswordPolicyException extends DSWebException {
}
