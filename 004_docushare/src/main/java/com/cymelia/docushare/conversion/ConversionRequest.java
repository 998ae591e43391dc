package com.cymelia.docushare.conversion;

import java.io.Serializable;

/**
 * The full specification for the conversion transaction.
 */
public class ConversionRequest implements Serializable {

  private String sourceRenditionType = null;
  private String sourceSubRenditionType = null;
  private String targetRenditionType = null;
  private String targetSubRenditionType = null;
  private String docType = null;
  private String converterName = null;

  /**
   * Constructor for the ConversionRequest object
   */
  public ConversionRequest() {
    super();
  }

  /**
   * Constructor for the ConversionRequest object
   *
   * @param source       the source rendition type
   * @param target       the target rendition type
   * @param subSource    the source rendition sub-type
   * @param subTarget    the target rendition sub-type
   * @param doc          the document type
   * @param name         the converter name
   * @exception com.cymelia.docushare.conversion.ConversionException if source or target is missing
   */
  public ConversionRequest(String source, String target, String subSource,
                           String subTarget, String doc, String name) throws ConversionException {

    super();

    // Both source and target rendition types are required here. The no-argument constructor and
    // the setters skip this check.
    if (source != null && target != null) {
      sourceRenditionType = new String(source);
      targetRenditionType = new String(target);
    } else {
      throw new ConversionException("ConversionRequest: missing source or target rendition type.");
    }

    // Empty optional values are left as null, so noOptions treats them as unset. For example,
    // subSource "" leaves sourceSubRenditionType null.
    if ((subSource != null) && (subSource.length() > 0))
      sourceSubRenditionType = new String(subSource);
    if ((subTarget != null) && (subTarget.length() > 0))
      targetSubRenditionType = new String(subTarget);
    if ((doc != null) && (doc.length() > 0))
      docType = new String(doc);
    if ((name != null) && (name.length() > 0))
      converterName = new String(name);
  }

  /**
   * Sets the sourceRenditionType attribute of the ConversionRequest object
   *
   * @param source The new sourceRenditionType value
   */
  public void setSourceRenditionType(String source) {
    // Setters store values as given, including null or "". Unlike the constructor, setting ""
    // counts as an option for noOptions.
    sourceRenditionType = source;
  }

  /**
   * Sets the sourceSubRendtionType attribute of the ConversionRequest object
   *
   * @param subsource The new sourceSubRendtionType value
   */
  public void setSourceSubRendtionType(String subsource) {
    sourceSubRenditionType = subsource;
  }

  /**
   * Sets the targetRenditionType attribute of the ConversionRequest object
   *
   * @param target The new targetRenditionType value
   */
  public void setTargetRenditionType(String target) {
    targetRenditionType = target;
  }

  /**
   * Sets the targetSubRebditionType attribute of the ConversionRequest object
   *
   * @param subtarget The new targetSubRebditionType value
   */
  public void setTargetSubRebditionType(String subtarget) {
    targetSubRenditionType = subtarget;
  }

  /**
   * Sets the docType attribute of the ConversionRequest object
   *
   * @param doc The new docType value
   */
  public void setDocType(String doc) {
    docType = doc;
  }

  /**
   * Sets the converterName attribute of the ConversionRequest object
   *
   * @param name The new converterName value
   */
  public void setConverterName(String name) {
    converterName = name;
  }

  /**
   * Gets the sourceRenditionType attribute of the ConversionRequest object
   *
   * @return The sourceRenditionType value
   */
  public String getSourceRenditionType() {
    return sourceRenditionType;
  }

  /**
   * Gets the targetRenditionType attribute of the ConversionRequest object
   *
   * @return The targetRenditionType value
   */
  public String getTargetRenditionType() {
    return targetRenditionType;
  }

  /**
   * Gets the sourceSubRenditionType attribute of the ConversionRequest object
   *
   * @return The sourceSubRenditionType value
   */
  public String getSourceSubRenditionType() {
    return sourceSubRenditionType;
  }

  /**
   * Gets the targetSubRenditionType attribute of the ConversionRequest object
   *
   * @return The targetSubRenditionType value
   */
  public String getTargetSubRenditionType() {
    return targetSubRenditionType;
  }

  /**
   * Gets the docType attribute of the ConversionRequest object
   *
   * @return The docType value
   */
  public String getDocType() {
    return docType;
  }

  /**
   * Gets the converterName attribute of the ConversionRequest object
   *
   * @return The converterName value
   */
  public String getConverterName() {
    return converterName;
  }

  /**
   * Tells whether no document type and no sub rendition types are set.
   *
   * @return true if the request carries no options
   */
  public boolean noOptions() {
    // The converter name and the main rendition types are not options. For example, a request
    // built with subSource "", subTarget null and doc "" has no options.
    return (docType == null && sourceSubRenditionType == null && targetSubRenditionType == null);
  }

}
