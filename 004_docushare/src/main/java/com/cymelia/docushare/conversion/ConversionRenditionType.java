package com.cymelia.docushare.conversion;

import java.io.Serializable;
import java.util.Properties;

/**
 * Represents an input (source) or output (destination) file rendition type for a converters.<br>
 * for example, tiff, Microsoft Word 6.0, pcl, etc.<br>
 * Rendition type may have different format (mime-type) depend on the
 * different content applications and versions.
 */

public class ConversionRenditionType implements Serializable {
  private String mimeType = null;
  private Properties props = null;
  private String subMimeType = null;
  static private final long serialVersionUID = -2577839800959551611L;

  /**
   * constructor.
   *
   * @param mimeType The rendition mime type
   * @param smt The rendition mime sub-type
   * @param pro The rendition properties
   */
  public ConversionRenditionType(String mimeType, String smt, Properties pro) {
    super();
    // The MIME type is required; a null one fails at construction.
    if (mimeType == null)
      throw new NullPointerException();
    this.mimeType = mimeType;
    // A null property set becomes an empty one, so getProperties never returns null. A non-null
    // set is kept by reference, not copied.
    if (pro == null)
      props = new Properties();
    else
      props = pro;
    // The sub-type may be null and is stored as given, with no empty-string check.
    subMimeType = smt;
  }

  /**
   * Return the MIME type supported.
   *
   * @return String The MIME type.
   */
  public String getMimeType() {
    return (mimeType);
  }

  /**
   * Return the MIME-SubType for the type.
   *
   * @return String The MIME sub-type.
   */
  public String getMimeTypeDetail() {
    return (subMimeType);
  }

  /**
   * The properties for this rendition type.
   *
   * @return Properties the set of properties
   */
  public Properties getProperties() {
    return (props);
  }
}
