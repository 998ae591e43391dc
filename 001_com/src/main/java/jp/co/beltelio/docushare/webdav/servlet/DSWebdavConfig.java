package jp.co.beltelio.docushare.webdav.servlet;

public class DSWebdavConfig {
}
