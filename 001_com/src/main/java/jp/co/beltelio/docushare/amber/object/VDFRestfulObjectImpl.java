package jp.co.beltelio.docushare.amber.object;

public class VDFRestfulObjectImpl {
}
