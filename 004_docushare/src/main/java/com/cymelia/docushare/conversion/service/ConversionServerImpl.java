package com.cymelia.docushare.conversion.service;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.conversion.ConversionRenditionType;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.impl.util.DSLogger;

import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Properties;

public class ConversionServerImpl implements ConversionServer {

	private static DSLogger _dslLogger = (DSLogger) DSLogger
			.getInstance(ConversionServerImpl.class);

	/**
	 * Static, so every instance shares one remote stub, and each new ConversionServerImpl replaces
	 * it for all existing instances too.
	 */
	private static ConversionService _csServer = null;

	public ConversionServerImpl(String server, Properties props)
			throws ConversionException {
		_dslLogger.debug("ConversionServerImpl.constructor: start");

		try {

			// The lookup always uses id 0, and the debug message below reports it appended to
			// "conversion".
			int id = 0;
			_dslLogger
					.debug("ConversionServerImpl.constructor: client looking for server");
			_csServer = (ConversionService) DSConnect.connect("conversion", id);
			// A null stub means no service was found. The exception thrown here is caught below
			// and rethrown with the same message.
			if (_csServer == null) {
				_dslLogger.debug("RMI register has no convser server named: "
						+ "conversion" + id);
				throw new ConversionException(
						"RMI conversion service hasn't started yet.");
			}
		} catch (Exception e) {
			// This also catches the ConversionException thrown above. Only the message survives
			// the rewrapping, not the cause or stack trace.
			throw (new ConversionException(e.getMessage()));
		}

	}

	/**
	 * Get MIMEType for a DSContentElement
	 * 
	 * @param dse
	 * @return
	 * @throws RemoteException
	 */
	public String getMimeType(DSContentElement dse) throws RemoteException {
		// RemoteException passes through unwrapped here, unlike every other method, which turns
		// failures into ConversionException.
		return _csServer.getMimeType(dse);
	}

	/**
	 * Get the current set of source MIME types supported by the ConversionServer.
	 * 
	 * @return String[]
	 * 
	 **/
	public String[] getSourceRenditionTypes() throws ConversionException {

		_dslLogger
				.debug("ConversionServiceImpl.getSourceRenditionTypes: start");
		try {

			return (_csServer.getSourceMIMETypes());
		} catch (Exception e) {

			throw (new ConversionException(e.getMessage()));
		}
	}

	/**
	 * Get the current set of destination MIME types supported by the
	 * ConversionServer.
	 * 
	 * @return String[]
	 * 
	 **/
	public String[] getDestinationRenditionTypes(String source)
			throws ConversionException {
		_dslLogger.debug("ConversionServiceImpl.getDestinationRenditionTypes: start");
		try {
			return (_csServer.getTargetMIMETypes(source));
		} catch (Exception e) {
			throw (new ConversionException(e.getMessage()));
		}

	}

	/**
	 * Get named converter's target rendition types
	 * 
	 * @param converterName
	 * @return
	 * @throws ConversionException
	 */
	public String[] getNamedConverterDestinationRenditionTypes(
			String converterName) throws ConversionException {

		// A null name returns null without a remote call, so callers must handle null as well as
		// an empty array.
		if (converterName == null) {
			return null;
		}

		try {

			return (_csServer.getNamedTargetMIMETypes(converterName));

		} catch (Exception e) {
			throw (new ConversionException(e.getMessage()));
		}
	}

	/**
	 * Get named converter's target rendition types
	 * 
	 * @param converterName
	 * @return
	 * @throws ConversionException
	 */
	public ConversionRenditionType[] getNamedConverterTargetRenditionTypes(
			String converterName) throws ConversionException {

		// Same null short-circuit as getNamedConverterDestinationRenditionTypes, with no remote
		// call.
		if (converterName == null) {
			return null;
		}

		try {

			return (_csServer.getNamedTargetRenditionTypes(converterName));

		} catch (Exception e) {
			throw (new ConversionException(e.getMessage()));
		}
	}
	
	/**
	 * Check to see if this source and target pair are supported by this
	 * converter
	 * 
	 * @param source
	 * @param target
	 * @return
	 * @throws ConversionException
	 */
	public boolean canAccept(String source, String target)
			throws ConversionException {
		_dslLogger.debug("ConversionServiceImpl.canAccept: start");
		try {
			return (_csServer.canAccept(source, target));
		} catch (Exception e) {
			throw (new ConversionException(e.getMessage()));
		}

	}

	/**
	 * Ask the ConverterServer to convert an array of DSContentElements. This
	 * method BLOCKS until the remote conversion returns.
	 * 
	 * @param inputs
	 * @param src
	 * @param dest
	 * @param p
	 * @return array of DSContentElements
	 * @throws ConversionException
	 **/
	public DSContentElement[] convert(DSContentElement[] inputs, String src,
			String dest, Properties p) throws ConversionException {

		if (_dslLogger.isDebugEnabled()) {
			_dslLogger.debug("ConversionServerImpl.convert: start");
		}
		// Only the convert methods check the stub and report a server that did not start. The
		// other methods call it directly.
		if (_csServer != null) {

			// inputs must be non-null, because its length is read here whenever debug logging is
			// on.
			if (_dslLogger.isDebugEnabled()) {
				_dslLogger.debug("ConversionServerImpl.convert: sources.length = >"
						+ new Integer(inputs.length).toString() + "<");
			}

			_dslLogger.debug("ConversionServerImpl.convert: calling convert");
			// This blocks until the remote conversion returns. Only RemoteException is wrapped, so
			// runtime exceptions from the stub reach the caller unchanged.
			try {
				DSContentElement[] dseResults = _csServer.convert(inputs, src,
						dest, p);
				if (_dslLogger.isDebugEnabled()) {
					_dslLogger.debug("ConversionServerImpl.convert: back from convert");
					_dslLogger.debug("ConversionServerImpl.convert: end - leaving");
				}
				return (dseResults);
			} catch (java.rmi.RemoteException re) {
				_dslLogger
						.error("ConversionServerImpl.convert: RemoteException "
								+ re.getMessage());
				throw (new ConversionException(re.getMessage()));
			}

		} else {
			throw (new ConversionException(
					"ConversionServerImpl not started correctly.  Unable to convert"));

		}
	}

	/**
	 * Inspect a request to see if this ConversionRequest can be honored by this
	 * conversion service
	 * 
	 * @param request
	 * @return
	 * @throws ConversionException
	 */
	public boolean canAccept(ConversionRequest request)
			throws ConversionException {
		if (_dslLogger.isDebugEnabled()) {
			_dslLogger.debug("ConversionServiceImpl.canAccept: start");
		}
		try {
			return (_csServer.canAccept(request));
		} catch (Exception e) {
			throw (new ConversionException(e.getMessage()));
		}

	}

	public DSContentElement[] convert(DSContentElement[] inputs,
			ConversionRequest request, Properties p) throws ConversionException {
		if (_dslLogger.isDebugEnabled()) {
			_dslLogger.debug("ConversionServerImpl.convert: start");
		}
		if (_csServer != null) {

			if (_dslLogger.isDebugEnabled()) {
				_dslLogger.debug("ConversionServerImpl.convert: sources.length = >"
						+ new Integer(inputs.length).toString() + "<");
			}

			if (_dslLogger.isDebugEnabled()) {
				_dslLogger
						.debug("ConversionServerImpl.convert: calling convert");
			}
			// Same blocking call and wrapping as the source/destination convert, but the
			// ConversionRequest is passed through as is.
			try {
				DSContentElement[] dseResults = _csServer.convert(inputs,
						request, p);
				if (_dslLogger.isDebugEnabled()) {
					_dslLogger.debug("ConversionServerImpl.convert: back from convert");
					_dslLogger.debug("ConversionServerImpl.convert: end - leaving");
				}
				return (dseResults);
			} catch (java.rmi.RemoteException re) {
				_dslLogger
						.error("ConversionServerImpl.convert: RemoteException "
								+ re.getMessage());
				throw (new ConversionException(re.getMessage()));
			}

		} else {
			throw (new ConversionException(
					"ConversionServerImpl not started correctly.  Unable to convert"));

		}
	}

	/**
	 * Get a list of converter names that are capable of producing this
	 * rendition type
	 * 
	 * @param dstMime
	 * @return
	 * @throws ConversionException
	 */
	public String[] getConverterNames(String dstMime)
			throws ConversionException {
		try {
			// The remote methods spell it "Convertor" while this class spells it "Converter"; both
			// names refer to the same lookup.
			return (_csServer.getConvertorNames(dstMime));
		} catch (Exception e) {
			_dslLogger.error("getConverterNames error " + e.getMessage());
			throw (new ConversionException(e.getMessage()));
		}
	}

	/**
	 * Get for a specific category...
	 * 
	 * @param dstMime
	 * @param category
	 * @return
	 * @throws ConversionException
	 */
	public String[] getConverterNames(String dstMime, String category)
			throws ConversionException {
		try {
			return (_csServer.getConvertorNames(dstMime, category));
		} catch (Exception e) {
			_dslLogger.error("getConverterNames error " + e.getMessage());
			throw (new ConversionException(e.getMessage()));
		}
	}

	/**
	 * Get the user friendly name for a converter
	 * 
	 * @param converterType
	 * @param l
	 * @return
	 * @throws ConversionException
	 */
	public String getFriendlyConverterName(String converterType, Locale l)
			throws ConversionException {
		try {
			return (_csServer.getFriendlyConvertorName(converterType, l));
		} catch (Exception e) {
			_dslLogger.error("getFriendlyConverterName error " + e.getMessage());
			throw (new ConversionException(e.getMessage()));

		}

	}

}
