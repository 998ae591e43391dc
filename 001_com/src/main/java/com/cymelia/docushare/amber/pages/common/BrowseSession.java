package com.cymelia.docushare.amber.pages.common;

import java.io.Serializable;

/**
 * A property editor's state kept in the HTTP session ("browseSession"): its step and the menu
 * items being edited, each a String[] {id, label}.
 */
public class BrowseSession implements Serializable {
  static final long serialVersionUID = 1L;

  private int mState = 0;
  private Object[] mMenuItems = null;

  public int getState() {
    return mState;
  }

  public void setState(int state) {
    mState = state;
  }

  /** The menu items being edited, or null when none are. */
  public Object[] getMenuItems() {
    return mMenuItems;
  }

  public void setMenuItems(Object[] items) {
    mMenuItems = items;
  }
}
