package jp.co.beltelio.docushare.amber.vdf;

public class VDF {
}
