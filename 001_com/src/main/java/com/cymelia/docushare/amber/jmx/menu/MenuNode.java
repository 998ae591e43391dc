package com.cymelia.docushare.amber.jmx.menu;

/**
 * One entry of the admin menu: its id, its parent's id ("" at the top), its section
 * (category, "null" when the entry is a section itself), its label, its page and the licence
 * it needs ("" for none).
 */
public class MenuNode {
  private final String mId;
  private final String mParentId;
  private final String mCategory;
  private final String mLabel;
  private final String mLink;
  private final String mLicense;

  public MenuNode(String id, String parentId, String category, String label, String link, String license) {
    mId = id;
    mParentId = parentId;
    mCategory = category;
    mLabel = label;
    mLink = link;
    mLicense = license;
  }

  public String getId() { return mId; }
  public String getParentId() { return mParentId; }
  public String getCategory() { return mCategory; }
  public String getLabel() { return mLabel; }
  public String getLink() { return mLink; }
  public String getLicense() { return mLicense; }
}
