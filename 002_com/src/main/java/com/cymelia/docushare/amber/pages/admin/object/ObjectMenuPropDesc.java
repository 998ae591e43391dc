/*
 * Builds XML fragments that describe a menu property for the admin object pages. The label for the
 * menu choices is resolved once, at construction. getXML lists each stored menu item with a
 * display label. addProperty writes a Menu element holding the pending new-item fields, then the
 * item rows. Those rows come from the browse session's working list when it has one, and otherwise
 * from the descriptor's stored items.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.pages.common.BrowseSession;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class ObjectMenuPropDesc extends ObjectPropDesc
{

	/**
	 * Localized label for the menu choices, set by setLabels in both constructors before any XML
	 * is built.
	 */
	private String MENUCHOICES_LABEL;

	public ObjectMenuPropDesc(DSSession session, DSLogger logger)
	{
		super(session, logger);
		setLabels(session);
	}

	public ObjectMenuPropDesc(PageContext pageContext, DSSession session, DSLogger logger)
	{
		super(pageContext, session, logger);
		setLabels(session);
	}

	private void setLabels(DSSession session)
	{
		Locale locale = null;
		try
		{
			// If reading the session locale throws, English is used instead so the label still
			// resolves.
			locale = session.getLocale();
		}
		catch (Exception e)
		{
			locale = Locale.ENGLISH;
		}
		MENUCHOICES_LABEL = XSLTMessage.getMessage("prop.menu.label.choices", locale);
	}

	public String getXML(DSPropDesc prop, DSClass theDSClass) throws DSException
	{
		return getXML(prop, theDSClass, null);
	}

	public String getXML(DSPropDesc prop, DSClass theDSClass, Object value) throws DSException
	{

		StringBuffer xml = new StringBuffer();

		xml.append(getAttributeAsXML(prop, theDSClass, value));

		String[] items = ((DSMenuPropDesc) prop).getMenuItems();

		// Each item becomes a MenuItem with the raw item as ID and a display label; both IDs and
		// labels pass through regex.parse.
		for (int i = 0; i < items.length; i++)
		{
			xml.append("<MenuItem ID=\"").append(regex.parse(items[i])).append("\" Label=\"");

			String label = null;


			// Without util, the label comes from the class's menu description for this item; any
			// exception or a null result falls back to the item itself, e.g. an item "red" with no
			// description gets Label "red".
			if (util == null)
			{
				try
				{
					label = theDSClass.getMenuDescLabel(prop.getFullName(), items[i], mSession.getLocale());
				}
				catch (Exception e)
				{}

				xml.append(regex.parse(label == null ? items[i] : label));

			}
			else
			{
				// With util set, it supplies the label, and its exceptions are not caught here.
				xml.append(regex.parse(util.getMenuPropLabel(theDSClass, prop.getFullName(), mSession.getLocale(), items[i], mSession, mLogger)));
			}
			xml.append("\"> </MenuItem>");
		}

		return (xml.toString());

	}

	public String addProperty(String type, PageContext pageContext, DSPropDesc prop, DSClass theDSClass, HttpServletRequest request) throws DSException
	{
		// browseSession is read from session scope and may be null; null means no working item
		// list and no state change.
		BrowseSession browseSession = (BrowseSession) pageContext.getAttribute("browseSession", PageContext.SESSION_SCOPE);

		StringBuffer xml = new StringBuffer();

		// Missing parameters become empty strings, so the attributes below are always written.
		String newItemID = (String) request.getParameter("NewMenuItem_ID");
		if (newItemID == null)
		  newItemID = "";

		String newItemLabel = (String) request.getParameter("NewMenuItem_Label");
		if (newItemLabel == null)
		  newItemLabel = "";

    // In session state 1, discard the entered new item values and move on to state 2.
    if (browseSession != null && browseSession.getState() == 1)
    {
      newItemID = "";
      newItemLabel = "";
      browseSession.setState(2);
    }

		// The inherited add-property XML comes first, then the Menu element, then the MenuItem
		// rows.
		xml.append(this.addPropertyAsXML(type, prop, theDSClass, request));

		xml.append(" <Menu prop.menu.label.choices=\"");
		xml.append(MENUCHOICES_LABEL); 
		xml.append("\" prop.menu.help.choices=\"");
		xml.append("prop.menu.help.choices");
		xml.append("\" NewItemID=\"");
		xml.append(regex.parse(newItemID));
		xml.append("\" NewItemLabel=\"");
		xml.append(regex.parse(newItemLabel));
		xml.append("\" useDefinedOrder=\"");
		xml.append(prop.useDefinedOrder());
		xml.append("\"/> ");

		// A non-null session item list is used instead of the descriptor's items; each entry is a
		// String array with the ID at index 0 and the label at index 1.
		Object[] items = browseSession != null ? browseSession.getMenuItems() : null;

		if (items != null)
		{
			for (int i = 0; i < items.length; i++)
			{
				String s[] = (String[]) items[i];
				xml.append("<MenuItem ID=\"").append(regex.parse(s[0]));
				xml.append("\" Label=\"").append(regex.parse(s[1])).append("\"> </MenuItem>");
			}
		}
		else
		{
   			String[] entries = ((DSMenuPropDesc) prop).getMenuItems();

                        // No entries, or a first entry equal to tmp_777_, yields one MenuItem with
                        // an empty ID and label.
                        if (entries == null || entries.length <= 0 || entries[0].equals("tmp_777_")) {
   				xml.append("<MenuItem ID=\"\" Label=\"\"> </MenuItem>");
			} else {

	       		 	for (int i = 0; i < entries.length; i++)
	          		{

			    		xml.append("<MenuItem ID=\"");
                    				xml.append(regex.parse(entries[i])).append("\" Label=\"");

			    		String label = null;

					// Labels resolve the same way as in getXML, including the fallback to the
					// entry itself.
					if(util == null){
						try
		     		 	{
		     		    		label = theDSClass.getMenuDescLabel(prop.getFullName(), entries[i], mSession.getLocale());
        		 		}
		     		 	catch (Exception e)
		     		 	{}

					 	xml.append(regex.parse(label == null ? entries[i] : label));

					}
					else{

						xml.append(regex.parse(util.getMenuPropLabel(theDSClass, prop.getFullName(), mSession.getLocale(), entries[i], mSession, mLogger)));

					}

                    			xml.append("\"> </MenuItem>");
		        	}
			}
		}

		return (xml.toString());
	}

}
