package com.cymelia.docushare.amber.pages.admin.services;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.common.AuthenticatedPage;
import com.cymelia.docushare.amber.pages.common.CharToEntity;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.directory.impl.DirectoryConfigCommon;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.monitor.DSService;
import com.cymelia.docushare.object.DSUser;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the admin pages that show and save a service's settings: the services' settings
 * (IConfigurable), the settings form as XML (mXML) and what the admin menu needs to know.
 */
public abstract class ServicePage extends AuthenticatedPage
{
	/** The page's form or content as XML, for the JSP to show. */
	protected String mXML = null;
	protected CharToEntity mCharToEntity = new CharToEntity();
	protected AmberUtility mAmberUtility = AmberUtility.getInstance();
	/** Menu sections granted to domain content administrators, to LDAP and to the wiki. */
	protected HashMap mDomainContentSections = getSections("DomainContentSections");
	protected HashMap mLDAPSections = getSections("LDAPSections");
	protected HashMap mSparrowSections = getSections("SparrowSections");

	private HashMap getSections(String key)
	{
		HashMap sections = new HashMap();
		String[] list = getList(key);
		for (int i = 0; i < list.length; i++) sections.put(list[i], list[i]);
		return sections;
	}

	/**
	 * The settings side (kind 2) or another side of a service; null when no service has the name.
	 * A server that can't be reached sends the browser to the jump page.
	 */
	protected IConfigurable getIConfigurable(String aName, int aType)
	{
		try {
			return (IConfigurable)DSConnect.connect(aName, aType);
		} catch (Exception e) {
			throw redirect(e);
		}
	}

	/**
	 * The web app's own settings for the domain, kept in Amber[domain].properties beside
	 * admin.properties ("Amber.properties" for the system domain).
	 */
	protected IConfigurable getAmberIConfigurable(String domain)
	{
		final String file;
		try {
			String name = "Amber" + (domain.equals(mServer.getSystemDomain()) ? "" : domain) + ".properties";
			File dir = new File(ServicePage.class.getClassLoader().getResource("admin.properties").toURI()).getParentFile();
			file = new File(dir, name).getPath();
		} catch (Exception e) {
			throw redirect(e);
		}
		return new IConfigurable() {
			public Object getConfig(Object key) throws Exception {
				AmberSettingsBean bean = new AmberSettingsBean();
				if (new File(file).isFile()) bean.load(file);
				return bean;
			}
			public void setConfig(Object config, Object key) throws Exception {
				((AmberSettingsBean)config).store(file);
			}
			public boolean canTestConfig(Object key) {
				return true;
			}
			public boolean testConfig(Object config, Object key) {
				return config instanceof AmberSettingsBean;
			}
		};
	}

	/**
	 * Tells the object server that settings changed: it reads its settings again and tells its
	 * clients, which drop their caches.
	 */
	protected void emitConfigChangedEvent(String name) throws Exception
	{
		((DSService)DSConnect.connect("DSServer", 1)).updateConfig("DSServer", null, name);
	}

	protected String parseToEntity(String text)
	{
		return mCharToEntity.parse(text);
	}

	protected void printErrors(ErrorMessage[] errors)
	{
		for (int i = 0; i < errors.length; i++) {
			mLogger.debug("Invalid " + errors[i].getField() + ": " + errors[i].getMessage());
		}
	}

	/**
	 * Whether the directory (LDAP sign-in) service runs.
	 */
	protected boolean isLDAPEnabled()
	{
		try {
			DSService directory = (DSService)DSConnect.connect("directory", 1);
			return directory != null && "Running".equals(directory.statusService("directory").getServiceState());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Whether the directory service names domains other than the site's own.
	 */
	protected boolean isDomainEnabled()
	{
		try {
			return ((DirectoryConfigCommon)getIConfigurable("directory", 2).getConfig("common")).getExternalDomains().length > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Whether the wiki service is licensed and answers.
	 */
	protected boolean isSparrowEnabled()
	{
		try {
			return mDSSession.isEnabled(32L) && DSConnect.connect("Sparrow", 2) != null;
		} catch (Exception e) {
			return false;
		}
	}

	protected boolean isSiteAdmin() throws DSException
	{
		return ((DSUser)mDSSession.makeEmptyObject(mDSSession.getLoginPrincipalHandle())).isAdmin(1);
	}

	protected boolean isAccountAdmin() throws DSException
	{
		return ((DSUser)mDSSession.makeEmptyObject(mDSSession.getLoginPrincipalHandle())).isAdmin(4);
	}

	private static Map getMap(HashMap args, String key)
	{
		Object map = args.get(key);
		return map == null ? new HashMap() : (Map)map;
	}

	/**
	 * Writes the settings form of a bean to mXML: one Prop for each of its bean properties (a
	 * getter), named after the getter without "get". The args say: "actionPage" the form's page,
	 * "prependLabel" the prefix of the label keys, "ignore" / "readonly" the names or getter names
	 * of properties left out / not editable, "htmlType" and "htmlValues" (Attribute[]) the input
	 * and its choices by name, "renameMethods" a label key by getter name, "fields" and "errors"
	 * the submitted values and their errors, "success" the message of a save; other String args
	 * are attributes of the root.
	 */
	protected void generateXML(Object bean, HashMap args) throws Exception
	{
		String prepend = args.containsKey("prependLabel") ? (String)args.get("prependLabel") : "";
		Map ignore = getMap(args, "ignore"), readonly = getMap(args, "readonly"), rename = getMap(args, "renameMethods");
		Map htmlType = getMap(args, "htmlType"), htmlValues = getMap(args, "htmlValues");
		HashMap errors = new HashMap(), submitted = new HashMap();
		ErrorMessage[] errorList = (ErrorMessage[])args.get("errors");
		for (int i = 0; errorList != null && i < errorList.length; i++) errors.put(errorList[i].getField(), errorList[i].getMessage());
		if (errorList != null && args.get("fields") != null) {
			Iterator fields = ((List)args.get("fields")).iterator();
			while (fields.hasNext()) {
				ValidationField field = (ValidationField)fields.next();
				submitted.put(field.getName(), field.getValue());
			}
		}

		StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Configurable locale=\"");
		buf.append(mLocale).append("\" name=\"").append(bean.getClass().getSimpleName());
		buf.append("\" action=\"").append(parseToEntity((String)args.get("actionPage"))).append('"');
		Iterator keys = args.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String)keys.next();
			if (args.get(key) instanceof String && !key.equals("prependLabel") && !key.equals("actionPage")
			    && !key.equals("success") && (prepend.length() == 0 || !key.startsWith(prepend))) {
				buf.append(' ').append(key).append("=\"").append(parseToEntity((String)args.get(key))).append('"');
			}
		}
		buf.append(">\n<Body>\n<Properties hasErrors=\"").append(errorList != null).append('"');
		if (args.get("success") != null) buf.append(" success=\"true\" message=\"").append(args.get("success")).append('"');
		buf.append(">\n");

		PropertyDescriptor[] props = Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors();
		for (int i = 0; i < props.length; i++) {
			Method getter = props[i].getReadMethod();
			if (getter == null) continue;
			String method = getter.getName();
			String name = method.substring(method.startsWith("is") ? 2 : 3);
			if (ignore.containsKey(name) || ignore.containsKey(method)) continue;

			String label = prepend + name;
			if (rename.containsKey(method)) label = (String)rename.get(method);
			else if (args.get(label) instanceof String) label = (String)args.get(label);
			String text = getMessage(label);
			Object value = submitted.containsKey(name) ? submitted.get(name) : getter.invoke(bean);
			Class type = getter.getReturnType();
			String html = (String)htmlType.get(name);
			if (html == null) html = (type == boolean.class || type == Boolean.class) ? "radio" : "text";

			buf.append("<Prop name=\"").append(name).append("\" type=\"").append(type.getName());
			buf.append("\" html_type=\"").append(html).append("\" label=\"").append(parseToEntity(label));
			buf.append("\" help=\"").append(parseToEntity(label)).append(".help\" text=\"");
			buf.append(parseToEntity(text.equals(label) ? name : text));
			buf.append("\" editable=\"").append(!readonly.containsKey(name) && !readonly.containsKey(method));
			buf.append("\" value=\"").append(parseToEntity(value == null ? "" : String.valueOf(value))).append('"');
			if (errors.containsKey(name)) buf.append(" error=\"").append(parseToEntity((String)errors.get(name))).append('"');
			Attribute[] choices = (Attribute[])htmlValues.get(name);
			if (choices == null) {
				buf.append("/>\n");
				continue;
			}
			buf.append(">\n");
			for (int c = 0; c < choices.length; c++) {
				String choice = String.valueOf(choices[c].getValue());
				buf.append("<Option value=\"").append(parseToEntity(choice)).append("\" text=\"");
				buf.append(parseToEntity(getMessage(choices[c].getName())));
				buf.append("\" selected=\"").append(choice.equalsIgnoreCase(String.valueOf(value))).append("\"/>\n");
			}
			buf.append("</Prop>\n");
		}
		buf.append("</Properties>\n</Body>\n</Configurable>\n");
		mXML = buf.toString();
	}

	protected void cleanup()
	{
		mXML = null;
		super.cleanup();
	}
}
