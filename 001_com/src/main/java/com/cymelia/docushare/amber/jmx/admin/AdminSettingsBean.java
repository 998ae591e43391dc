package com.cymelia.docushare.amber.jmx.admin;

import java.io.Serializable;

/**
 * The settings of the admin pages' service ("Admin"): its log level.
 */
public class AdminSettingsBean implements Serializable {
  static final long serialVersionUID = 1L;

  private String mPriorityLevel = "INFO";

  public String getPriorityLevel() {
    return mPriorityLevel;
  }

  public void setPriorityLevel(String level) {
    mPriorityLevel = level;
  }
}
