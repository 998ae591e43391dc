package jp.co.beltelio.docushare.amber.vdf;

public class VDFManager {
}
