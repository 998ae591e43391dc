/*
 * Supplies the ConversionFactory provider hook: createServer builds a fresh ConversionServerImpl
 * for the given server name and properties, and turns any failure into a ConversionException that
 * carries only the original message.
 */
package com.cymelia.docushare.conversion.service;

import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.conversion.ConversionFactory;
import com.cymelia.docushare.conversion.ConversionServer;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Properties;

public class ConversionFactorySpiImpl implements ConversionFactory.ConversionFactorySpi {

	private static DSLogger _dslLogger = (DSLogger) DSLogger
			.getInstance(ConversionFactorySpiImpl.class);

	public ConversionFactorySpiImpl() throws ConversionException {

	}

	public ConversionServer createServer(String server, Properties props)
			throws ConversionException {
		_dslLogger.debug("ConversionFactorySpiImpl.createServer: start");
		try {

			// Construction looks up the remote conversion service and stores it in a static field,
			// so every instance shares the most recent connection.
			ConversionServer cs = new ConversionServerImpl(server, props);
			return (cs);
		} catch (Exception e) {
			_dslLogger
					.debug("ConversionFactorySpiImpl.createServer: Remote_dslLogger.debug "
							+ e.getMessage());
			throw (new ConversionException(e.getMessage()));
		}

	}

}
