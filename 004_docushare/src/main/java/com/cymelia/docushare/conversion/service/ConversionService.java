/*
 * Declares the RMI remote contract that ConversionServerImpl looks up and delegates to; each
 * method can throw RemoteException, which that class rewraps as ConversionException. Callers can
 * query converter names, friendly names, supported source and target MIME types and the targets of
 * named converters. They can check a MIME pair or a request with canAccept, and run conversions on
 * arrays of content elements either by MIME pair or by ConversionRequest.
 */
package com.cymelia.docushare.conversion.service;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.conversion.ConversionRenditionType;
import com.cymelia.docushare.conversion.ConversionRequest;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Properties;

public interface ConversionService extends Remote {

	public static final String GET_SOURCE_RENDITION_TYPES = "getSourceRenditionTypes";
	public static final String GET_TARGET_RENDITION_TYPES = "getTargetRenditionTypes";
	public static final String GET_CONVERSION_INFO = "getConversionInfo";
	public static final String CONVERT = "convert";
	public static final String SOURCE_RENDITION_TYPE = "sourceRenditionType";
	public static final String TARGET_RENDITION_TYPE = "targetRenditionType";
	public static final String SOURCE_RENDITION_TYPES = "sourceRenditionTypes";
	public static final String TARGET_RENDITION_TYPES = "targetRenditionTypes";
	public static final String INPUT = "input";
	public static final String CONVERTER_NAME = "converterName";
	public static final String CONVERSION_PARAMS = "convParams";

	public String[] getConvertorNames() throws RemoteException;

	public String[] getConvertorNames(String dstMime) throws RemoteException;

	public String[] getConvertorNames(String dstMime, String category)
			throws RemoteException;

	public String getFriendlyConvertorName(String convertorName, Locale l)
			throws RemoteException;

	public long estimate() throws RemoteException;

	public String ping() throws RemoteException;

	public String[] getSourceMIMETypes() throws RemoteException;

	public String[] getTargetMIMETypes(String src) throws RemoteException;

	public String[] getNamedTargetMIMETypes(String converterName)
			throws RemoteException;

	public ConversionRenditionType[] getNamedTargetRenditionTypes(
			String converterName) throws RemoteException;

	/**
	 * Blocks until the remote side returns the converted elements, and ConversionServerImpl hands
	 * the returned array straight back to its caller.
	 */
	public DSContentElement[] convert(DSContentElement[] inputs,
			String sourceType, String destType, Properties p)
			throws RemoteException;

	/**
	 * Works like the MIME-pair form, but the request carries the source and target description,
	 * and canAccept(ConversionRequest) can vet that request first.
	 */
	public DSContentElement[] convert(DSContentElement[] inputs,
			ConversionRequest request, Properties p) throws RemoteException;

	public boolean canAccept(String source, String target)
			throws RemoteException;

	public boolean canAccept(ConversionRequest request) throws RemoteException;
	
	public String getMimeType(DSContentElement dse) throws RemoteException;
}
