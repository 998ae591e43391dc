package jp.co.beltelio.docushare.amber.portlet;

public class XmlUtil {
}
