package com.cymelia.docushare.amber.pages.admin.content;

/**
 * One object of the trash listing, as the admin's trash page shows it.
 */
public class TrashCanItem {
  private final String mTitle;
  private final String mOwner;
  private final String mClassName;
  private final String mModifiedBy;
  private final long mSize;
  private final long mCreateTime;
  private final long mModifiedTime;

  /**
   * @param modifiedBy who deleted the object
   * @param createTime when it was last modified, in milliseconds
   * @param modifiedTime when it was deleted, in milliseconds
   */
  public TrashCanItem(String title, String owner, String className, String modifiedBy, long size,
      long createTime, long modifiedTime) {
    mTitle = title;
    mOwner = owner;
    mClassName = className;
    mModifiedBy = modifiedBy;
    mSize = size;
    mCreateTime = createTime;
    mModifiedTime = modifiedTime;
  }

  public String getTitle() { return mTitle; }
  public String getOwner() { return mOwner; }
  public String getClassName() { return mClassName; }
  public String modifiedBy() { return mModifiedBy; }
  public long getSizeNumber() { return mSize; }
  public long getCreateTime() { return mCreateTime; }
  public long getModifiedTime() { return mModifiedTime; }
}
