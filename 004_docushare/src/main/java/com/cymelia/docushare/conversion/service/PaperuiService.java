/*
 * Declares an RMI remote contract that turns content elements into DSFormData under a
 * ConversionRequest, returns a form's encoded glyph data as bytes and reports whether the service
 * is alive; every call can throw RemoteException.
 */
package com.cymelia.docushare.conversion.service;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.conversion.ConversionRequest;
import com.cymelia.docushare.conversion.util.DSFormData;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface PaperuiService extends Remote {
	public byte [] getEncodedGlyphData(DSFormData form) throws RemoteException;
	public DSFormData[] convert(DSContentElement[] inputs, ConversionRequest request) throws RemoteException;
	public DSFormData[] convert(DSContentElement[] inputs, ConversionRequest request, boolean getFormdata) throws RemoteException;
	
	public boolean isPaperuiServiceAlive() throws RemoteException;
}
