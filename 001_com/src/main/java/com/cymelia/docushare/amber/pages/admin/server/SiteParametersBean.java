/*
 * Plain JavaBean holding the site settings form's values in fields that start at Java defaults
 * (false, 0, null) and change only through the setters. Every field has a getter and a setter, so
 * Introspector sees read-write properties. ServicePage.generateXML, given such a bean, names each
 * Prop after its getter minus "get" (getNewCache gives "NewCache"). It picks a radio input for
 * boolean and a text input otherwise, unless its htmlType arg says otherwise. Several properties
 * here, such as IdleMinutes and EnableThumbnail, have no counterpart in AmberSettingsBean, and the
 * VDF flag is named EnableDynamicVDF here but DynamicVdfUpdate there.
 */
package com.cymelia.docushare.amber.pages.admin.server;

/**
 * The site settings form of SiteParametersPage: the values it shows, one property per field.
 */
public class SiteParametersBean {
  private boolean mContentListingShowAll;
  /**
   * Null until set, unlike AmberSettingsBean's "#FFFFFF"; generateXML writes a null value as an
   * empty value attribute.
   */
  private String mDefaultBGColor;
  private String mDefaultBackground;
  private boolean mDisplayContentMap;
  private boolean mDisplayShowAll;
  private String mDownloadFilenameTitle;
  /**
   * An int, so a form value must be parsed before setDragAndDropFileLimit; it starts at 0, not at
   * AmberSettingsBean's 100.
   */
  private int mDragAndDropFileLimit;
  /**
   * Starts false, while AmberSettingsBean's default for this key is true, so a bean not filled
   * from the settings holds false.
   */
  private boolean mEnableByteRanges;
  private boolean mEnableCheckoutOfficeIntegration;
  private boolean mEnableContentEncryption;
  private boolean mEnableDocumentViewer;
  /**
   * Named EnableDynamicVDF, so its generateXML Prop name differs from AmberSettingsBean's
   * DynamicVdfUpdate.
   */
  private boolean mEnableDynamicVDF;
  private boolean mEnableFtpScanning;
  private boolean mEnableGetsClean;
  private boolean mEnableHTMLView;
  private boolean mEnableImageInHomePage;
  private boolean mEnableLongNameForShortName;
  private boolean mEnableMultipleGroupManagers;
  /**
   * Also starts false, though AmberSettingsBean defaults this flag to true.
   */
  private boolean mEnablePersonalCollection;
  private boolean mEnablePersonalTrashcan;
  private boolean mEnableRemoteUser;
  private boolean mEnableRouting;
  private boolean mEnableSmbScanning;
  private boolean mEnableStackTrace;
  private boolean mEnableThumbnail;
  private boolean mEnableTitleViewOfficeIntegration;
  private boolean mEnableWYSIWYG;
  private String mHeaderContentSecurityPolicy;
  /**
   * Null until set; AmberSettingsBean falls back to "classicDS" for the key of the same name.
   */
  private String mHomePage;
  private String mHomePageImageURL;
  /**
   * Kept as a String, so it is shown and stored as typed, with no numeric check here; generateXML
   * gives it a text input.
   */
  private String mIdleMinutes;
  private String mMailListDelimiter;
  /**
   * Starts at 0 rather than at AmberSettingsBean's default of 7.
   */
  private int mNewCache;
  /**
   * Null until set, while AmberSettingsBean falls back to "Lax".
   */
  private String mSameSiteCookieValue;
  /**
   * Last field; each field above has exactly one getter and one setter below, in the same order.
   */
  private boolean mStripDomain;

  /**
   * Boolean getters use the get prefix rather than is; Introspector accepts both, and generateXML
   * strips three letters for get.
   */
  public boolean getContentListingShowAll() { return mContentListingShowAll; }
  public void setContentListingShowAll(boolean value) { mContentListingShowAll = value; }
  public String getDefaultBGColor() { return mDefaultBGColor; }
  public void setDefaultBGColor(String value) { mDefaultBGColor = value; }
  public String getDefaultBackground() { return mDefaultBackground; }
  public void setDefaultBackground(String value) { mDefaultBackground = value; }
  public boolean getDisplayContentMap() { return mDisplayContentMap; }
  public void setDisplayContentMap(boolean value) { mDisplayContentMap = value; }
  public boolean getDisplayShowAll() { return mDisplayShowAll; }
  public void setDisplayShowAll(boolean value) { mDisplayShowAll = value; }
  public String getDownloadFilenameTitle() { return mDownloadFilenameTitle; }
  public void setDownloadFilenameTitle(String value) { mDownloadFilenameTitle = value; }
  /**
   * Returns the raw int with no range check, so a negative value set here is returned unchanged.
   */
  public int getDragAndDropFileLimit() { return mDragAndDropFileLimit; }
  public void setDragAndDropFileLimit(int value) { mDragAndDropFileLimit = value; }
  public boolean getEnableByteRanges() { return mEnableByteRanges; }
  public void setEnableByteRanges(boolean value) { mEnableByteRanges = value; }
  public boolean getEnableCheckoutOfficeIntegration() { return mEnableCheckoutOfficeIntegration; }
  public void setEnableCheckoutOfficeIntegration(boolean value) { mEnableCheckoutOfficeIntegration = value; }
  public boolean getEnableContentEncryption() { return mEnableContentEncryption; }
  public void setEnableContentEncryption(boolean value) { mEnableContentEncryption = value; }
  public boolean getEnableDocumentViewer() { return mEnableDocumentViewer; }
  public void setEnableDocumentViewer(boolean value) { mEnableDocumentViewer = value; }
  public boolean getEnableDynamicVDF() { return mEnableDynamicVDF; }
  public void setEnableDynamicVDF(boolean value) { mEnableDynamicVDF = value; }
  public boolean getEnableFtpScanning() { return mEnableFtpScanning; }
  public void setEnableFtpScanning(boolean value) { mEnableFtpScanning = value; }
  public boolean getEnableGetsClean() { return mEnableGetsClean; }
  public void setEnableGetsClean(boolean value) { mEnableGetsClean = value; }
  public boolean getEnableHTMLView() { return mEnableHTMLView; }
  public void setEnableHTMLView(boolean value) { mEnableHTMLView = value; }
  public boolean getEnableImageInHomePage() { return mEnableImageInHomePage; }
  public void setEnableImageInHomePage(boolean value) { mEnableImageInHomePage = value; }
  public boolean getEnableLongNameForShortName() { return mEnableLongNameForShortName; }
  public void setEnableLongNameForShortName(boolean value) { mEnableLongNameForShortName = value; }
  public boolean getEnableMultipleGroupManagers() { return mEnableMultipleGroupManagers; }
  public void setEnableMultipleGroupManagers(boolean value) { mEnableMultipleGroupManagers = value; }
  public boolean getEnablePersonalCollection() { return mEnablePersonalCollection; }
  public void setEnablePersonalCollection(boolean value) { mEnablePersonalCollection = value; }
  public boolean getEnablePersonalTrashcan() { return mEnablePersonalTrashcan; }
  public void setEnablePersonalTrashcan(boolean value) { mEnablePersonalTrashcan = value; }
  public boolean getEnableRemoteUser() { return mEnableRemoteUser; }
  public void setEnableRemoteUser(boolean value) { mEnableRemoteUser = value; }
  public boolean getEnableRouting() { return mEnableRouting; }
  public void setEnableRouting(boolean value) { mEnableRouting = value; }
  public boolean getEnableSmbScanning() { return mEnableSmbScanning; }
  public void setEnableSmbScanning(boolean value) { mEnableSmbScanning = value; }
  public boolean getEnableStackTrace() { return mEnableStackTrace; }
  public void setEnableStackTrace(boolean value) { mEnableStackTrace = value; }
  public boolean getEnableThumbnail() { return mEnableThumbnail; }
  public void setEnableThumbnail(boolean value) { mEnableThumbnail = value; }
  public boolean getEnableTitleViewOfficeIntegration() { return mEnableTitleViewOfficeIntegration; }
  public void setEnableTitleViewOfficeIntegration(boolean value) { mEnableTitleViewOfficeIntegration = value; }
  public boolean getEnableWYSIWYG() { return mEnableWYSIWYG; }
  public void setEnableWYSIWYG(boolean value) { mEnableWYSIWYG = value; }
  public String getHeaderContentSecurityPolicy() { return mHeaderContentSecurityPolicy; }
  public void setHeaderContentSecurityPolicy(String value) { mHeaderContentSecurityPolicy = value; }
  public String getHomePage() { return mHomePage; }
  public void setHomePage(String value) { mHomePage = value; }
  public String getHomePageImageURL() { return mHomePageImageURL; }
  public void setHomePageImageURL(String value) { mHomePageImageURL = value; }
  /**
   * Returns the text as set, possibly null; a caller that needs minutes must parse it.
   */
  public String getIdleMinutes() { return mIdleMinutes; }
  public void setIdleMinutes(String value) { mIdleMinutes = value; }
  public String getMailListDelimiter() { return mMailListDelimiter; }
  public void setMailListDelimiter(String value) { mMailListDelimiter = value; }
  public int getNewCache() { return mNewCache; }
  public void setNewCache(int value) { mNewCache = value; }
  public String getSameSiteCookieValue() { return mSameSiteCookieValue; }
  public void setSameSiteCookieValue(String value) { mSameSiteCookieValue = value; }
  public boolean getStripDomain() { return mStripDomain; }
  /**
   * Setters store values without validation, so any check on a value has to happen before the
   * setter is called.
   */
  public void setStripDomain(boolean value) { mStripDomain = value; }
}
