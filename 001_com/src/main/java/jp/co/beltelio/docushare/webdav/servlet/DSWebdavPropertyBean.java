package jp.co.beltelio.docushare.webdav.servlet;

import java.io.Serializable;

/**
 * The settings of the WebDAV service ("webdav"): its log level.
 */
public class DSWebdavPropertyBean implements Serializable {
  static final long serialVersionUID = 1L;

  private String mLogLevel = "INFO";

  public String getLogLevel() {
    return mLogLevel;
  }

  public void setLogLevel(String level) {
    mLogLevel = level;
  }
}
