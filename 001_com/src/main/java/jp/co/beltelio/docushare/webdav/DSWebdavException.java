package jp.co.beltelio.docushare.webdav;

public class DSWebdavException extends Exception {
}
