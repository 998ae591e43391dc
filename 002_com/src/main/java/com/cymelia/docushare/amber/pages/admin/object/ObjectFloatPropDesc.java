/*
 * Builds XML fragments that describe a float property's limits for the admin object pages. getXML
 * appends the inherited attribute XML and then a FloatLimits element holding the descriptor's raw
 * min and max. addProperty appends the inherited add-property XML and then a FloatLimits element
 * with localized label text and help keys. Its min and max come from the Min and Max request
 * parameters when present, and otherwise from the descriptor, shown with the session locale's
 * decimal separator.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class ObjectFloatPropDesc extends ObjectPropDesc
  {

	public ObjectFloatPropDesc(DSSession session, DSLogger logger) {super(session, logger);}

	public ObjectFloatPropDesc(PageContext pageContext, DSSession session, DSLogger logger) {super(pageContext, session, logger);}

	public String getXML(DSPropDesc prop, DSClass theDSClass) throws DSException
	{
		return getXML(prop,theDSClass,null);
	}

	/**
	 * prop must be a DSFloatPropDesc, or the casts below throw ClassCastException.
	 */
	public String getXML(DSPropDesc prop, DSClass theDSClass, Object value) throws DSException
	{

		StringBuffer xml = new StringBuffer();

		xml.append(getAttributeAsXML(prop,theDSClass,value));

		xml.append("<FloatLimits ");
		xml.append("min=\"");
		// The floats go through StringBuffer.append(float), so these limits keep a period
		// separator in every locale, unlike the ones addProperty writes.
		xml.append(((DSFloatPropDesc)prop).getMinValue());
		xml.append("\" max=\"");
		xml.append(((DSFloatPropDesc)prop).getMaxValue());
		xml.append("\"");
		xml.append("/>");

		return(xml.toString());

	}

	public String addProperty(String type, PageContext pageContext, DSPropDesc prop, DSClass theDSClass, HttpServletRequest request) throws DSException
	{
		StringBuffer xml = new StringBuffer();

		// When present, these values replace the descriptor limits in the output and are not
		// converted to the locale separator.
		String min = (String) request.getParameter("Min");
		String max = (String) request.getParameter("Max");


		xml.append(this.addPropertyAsXML(type, prop, theDSClass, request));

		xml.append(" <FloatLimits ");
		xml.append("min=\"");
		
		// Worked example: a min of 0.5 gives "0.5"; if the session locale's separator is ",", the
		// block below turns it into "0,5".
		String propFloatMinVal = Float.toString(((DSFloatPropDesc)prop).getMinValue());
		String propFloatMaxVal = Float.toString(((DSFloatPropDesc)prop).getMaxValue());
		
		// Show the limits with the decimal separator of the session locale
		if(propFloatMinVal !=null || propFloatMaxVal !=null){			
		String decimalSeparatorVal = AmberUtility.getDecimalSeperator(mSession.getLocale());
			// A null or empty separator leaves the period form unchanged.
			if(decimalSeparatorVal != null && !decimalSeparatorVal.equals("")){
				if(propFloatMinVal != null){
					if(propFloatMinVal.toString().indexOf(".") != -1)
						propFloatMinVal=propFloatMinVal.replace(".", decimalSeparatorVal);
				}
				
				if(propFloatMaxVal != null){
					if(propFloatMaxVal.toString().indexOf(".") != -1)
						propFloatMaxVal=propFloatMaxVal.replace(".", decimalSeparatorVal);
				}
			}
		}
		
		// A submitted Min is passed through regex.parse; otherwise the localized descriptor value
		// is written as it is.
		xml.append(min == null ? propFloatMinVal : regex.parse(min));

		xml.append("\" prop.float.label.min=\"");
		xml.append(XSLTMessage.getMessage("prop.float.label.min", mSession.getLocale()));
		xml.append("\" prop.float.help.min=\"");
		xml.append("prop.float.help.min");
		xml.append("\" max=\"");
		xml.append(max == null ? propFloatMaxVal : regex.parse(max));
		xml.append("\" prop.float.label.max=\"");
		xml.append(XSLTMessage.getMessage("prop.float.label.max", mSession.getLocale()));
		xml.append("\" prop.float.help.max=\"");
		xml.append("prop.float.help.max");
		xml.append("\"");
		xml.append("/>");

		return(xml.toString());
	}



}
