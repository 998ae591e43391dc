package com.cymelia.docushare.conversion;

import java.util.Properties;

import org.apache.log4j.Category;

/**
 * The ConversionServer factory. The factory implementation class is read from the
 * system property com.cymelia.docushare.conversion.factory and defaults to
 * com.cymelia.docushare.conversion.service.ConversionFactorySpiImpl.
 *
 * @see com.cymelia.docushare.conversion.ConversionServer
 */
public final class ConversionFactory {

  // init category
  private static Category cCategory =
    Category.getInstance(ConversionFactory.class);

  /**
   * the general interface for conversion factory
   */
  public static interface ConversionFactorySpi {

    /**
     * create a converter server.
     */
    public ConversionServer createServer(String host, Properties props)
      throws ConversionException;
  }

  /**
   * The factory implementation
   */
  private static ConversionFactorySpi factorySpi = null;

  /**
   * The factory class name processing
   */
  private static final String factoryKey = "com.cymelia.docushare.conversion.factory";
  private static final String defaultFactory = "com.cymelia.docushare.conversion.service.ConversionFactorySpiImpl";

  static {
    // Any failure here is only logged at debug level, for example a missing class, a class that is
    // not a ConversionFactorySpi, or a failing constructor. factorySpi then stays null and
    // createServer throws until setConversionFactorySpi is called.
    try {
      cCategory.info("********** ConversionFactory.static: start");
      String className = System.getProperty(factoryKey, defaultFactory);
      cCategory.info("********** ConversionFactory.static: className = " + className);
      if (className == null) {
        className = defaultFactory;
      }

      cCategory.info("********** ConversionFactory.static: className = " + className);

      cCategory.info("********** ConversionFactory.static: got instance - time to cast");
      // The named class needs a public no-argument constructor and must implement
      // ConversionFactorySpi, or this line or the cast fails.
      factorySpi = (ConversionFactorySpi) Class.forName(className).newInstance();
      cCategory.info("********** ConversionFactory.static: factorySpi = >" + factorySpi + "<");

      cCategory.info("********** ConversionFactory.static: end");
    } catch (Throwable ex) {
      cCategory.debug("ConversionFactory.static: caught exception: " + ex.toString());
    }
  }

  /**
   * Create a ConversionServer with the factory implementation.
   *
   * @param host         HTTP address of DocuShare server.
   * @exception ConversionException
   */
  public static ConversionServer createServer(String host)
    throws ConversionException {
    // The null Properties is handed on to the factory implementation as is.
    return createServer(host, null);
  }

  /**
   * Create a ConversionServer with the factory implementation.
   * @param host java.lang.String
   * @param props java.util.Properties - The list of properties
   * @return com.cymelia.docushare.conversion.ConversionServer
   */
  public static ConversionServer createServer(String host, Properties props)
    throws ConversionException {
    // Reached when the static block could not load a factory and no implementation was set
    // afterwards.
    if (factorySpi == null) {
      cCategory.error("factorySpi is null");
      throw new ConversionException("No factory spi");
    }
    return factorySpi.createServer(host, props);
  }

  /**
   * Return factory implementation.
   * @return com.cymelia.docushare.conversion.factorySpi - The factory implementation used.
   */
  public static ConversionFactorySpi getConversionFactorySpi() {
    return factorySpi;
  }

  /**
   * Set factory implementation.
   * @param _factorySpi com.cymelia.docushare.conversion.factorySpi - The factory implementation to use.
   */
  public static void setConversionFactorySpi(ConversionFactorySpi _factorySpi) {
    // Null is refused, so once set the factory cannot be put back into the unloaded state.
    if (_factorySpi == null) throw new NullPointerException();
    factorySpi = _factorySpi;
  }

}
