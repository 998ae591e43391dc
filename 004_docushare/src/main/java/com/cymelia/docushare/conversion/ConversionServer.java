package com.cymelia.docushare.conversion;

import com.cymelia.docushare.DSContentElement;

import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Properties;

/**
 * Conversion interface includes several utilities signature for
 * different conversion abilities needed by DocuShare.
 */
public interface ConversionServer {

  /**
   * Returns information concerning the source rendition types which may be transformed to other formats.
   * @return String[] The array of source rendition types
   */
  public String[] getSourceRenditionTypes() throws ConversionException;

  /**
   * Returns information concerning the destination rendition types which source file format may be transformed to.
   * @param sourceRenditionType the source rendition type
   * @return String[] The array of destination rendition types
   */
  public String[] getDestinationRenditionTypes(String sourceRenditionType) throws ConversionException;

  /**
   * Returns information concerning the destination rendition types which named converter can transfer to.
   * @param name String the named converter
   * @return String[] an array of destination rendition type mimetypes, for example "application/msword" or "application/x-sun-xerox".
   */
  public String[] getNamedConverterDestinationRenditionTypes(String name) throws ConversionException;

  /**
   * Returns the target rendition types that named converter can transfer to: for example, tiff, Microsoft Word 6.0, pcl.
   * @param name String the named converter
   * @return ConversionRenditionType[] an array of destination rendition type
   */
  public ConversionRenditionType[] getNamedConverterTargetRenditionTypes(String name) throws ConversionException;

  /**
   * Determines if the Converter accept the type of source file into another type of file.
   * @param sourceRenditionType the source rendition type
   * @param destinationRenditionType the desired rendition type
   * @return boolean yes if the type can be converted
   */
  public boolean canAccept(String sourceRenditionType, String destinationRenditionType) throws ConversionException;

  /**
   * Convert a file of a particular format to a file of a particular type.
   * @param source the array of source files that need conversion
   * @param sourceRenditionType the source rendition type
   * @param destinationRenditionType the desired rendition type
   * @param opts the conversion options specific to the conversion request
   * @return DSContentElement[] the array of converted files
   */
  public DSContentElement[] convert(DSContentElement[] source,
                                    String sourceRenditionType,
                                    String destinationRenditionType,
                                    Properties opts) throws ConversionException;

  /**
   * Determines if the Converter accept the requested conversion.
   * @param r The conversion request
   * @return boolean yes if the type can be converted
   */
  public boolean canAccept(ConversionRequest r) throws ConversionException;

  /**
   * Convert a file of a particular format to a file of a particular type.
   * @param source the array of source files that need conversion
   * @param r conversion request
   * @param opts the conversion options specific to the conversion request
   * @return DSContentElement[] the array of converted files
   */
  public DSContentElement[] convert(DSContentElement[] source, ConversionRequest r, Properties opts
  ) throws ConversionException;

  /**
   * Gives the names of the converters which can accept the type of source file of this conversion server.
   * This method allows the user to find out if multiple converters are present
   * for each source so that they may make a decision by name rather
   * than by type.
   * @param sourceRenditionType the source rendition type
   * @return String[] The array of converter names
   */
  public String[] getConverterNames(String sourceRenditionType) throws ConversionException;

  /**
   * Convert a converter name to it's locale-based name.
   * @param name the converter name
   * @param locale the desired locale
   * @return String - The locale based name for the converter
   */
  public String getFriendlyConverterName(String name, Locale locale) throws ConversionException;

  /**
   * Returns the mime type of the stream specified by the contentElement.
   */
  public String getMimeType(DSContentElement ce)
    throws RemoteException;

}
