package jp.co.beltelio.docushare.webdav;

public class Method {
}
