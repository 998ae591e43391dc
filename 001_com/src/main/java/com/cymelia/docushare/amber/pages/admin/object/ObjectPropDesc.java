package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.pages.common.CharToEntity;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * XML of a class's property descriptor for the admin property editor; subclasses add what a
 * property type has of its own.
 */
public abstract class ObjectPropDesc
{
	protected DSSession mSession;
	protected DSLogger mLogger;
	protected CharToEntity regex = new CharToEntity();
	/** The web app's helpers when the editor runs in a JSP, null otherwise. */
	protected AmberUtility util = null;

	public ObjectPropDesc(DSSession session, DSLogger logger)
	{
		mSession = session;
		mLogger = logger;
	}

	public ObjectPropDesc(PageContext pageContext, DSSession session, DSLogger logger)
	{
		this(session, logger);
		util = AmberUtility.getInstance();
	}

	/**
	 * An Attribute element: the property's full name, label in the session's locale, type,
	 * whether it is required and multi-valued, and the value (none for null).
	 */
	protected String getAttributeAsXML(DSPropDesc prop, DSClass theDSClass, Object value) throws DSException
	{
		StringBuffer xml = new StringBuffer("<Attribute name=\"");
		xml.append(regex.parse(prop.getFullName())).append("\" class=\"").append(regex.parse(theDSClass.getName()));
		xml.append("\" label=\"").append(regex.parse(prop.getPropLabel(mSession.getLocale())));
		xml.append("\" type=\"").append(prop.getType()).append("\" required=\"").append(prop.isRequired());
		xml.append("\" multiValued=\"").append(prop.isMultiValued());
		xml.append("\" value=\"").append(regex.parse(value == null ? "" : String.valueOf(value))).append("\"/>");
		return xml.toString();
	}

	/**
	 * A PropDesc element for the form that adds or edits a property of the type: the submitted
	 * Name, Label, Required and MultiValued, or else the descriptor's.
	 */
	protected String addPropertyAsXML(String type, DSPropDesc prop, DSClass theDSClass, HttpServletRequest request) throws DSException
	{
		String name = request.getParameter("Name");
		String label = request.getParameter("Label");
		String required = request.getParameter("Required");
		String multiValued = request.getParameter("MultiValued");
		StringBuffer xml = new StringBuffer("<PropDesc type=\"");
		xml.append(regex.parse(type)).append("\" class=\"").append(regex.parse(theDSClass.getName()));
		xml.append("\" name=\"").append(regex.parse(name == null ? prop.getName() : name));
		xml.append("\" label=\"").append(regex.parse(label == null ? prop.getPropLabel(mSession.getLocale()) : label));
		xml.append("\" required=\"").append(required == null ? prop.isRequired() : Boolean.valueOf(required).booleanValue());
		xml.append("\" multiValued=\"").append(multiValued == null ? prop.isMultiValued() : Boolean.valueOf(multiValued).booleanValue());
		xml.append("\"/>");
		return xml.toString();
	}
}
