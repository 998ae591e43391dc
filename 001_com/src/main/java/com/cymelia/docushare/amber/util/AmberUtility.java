package com.cymelia.docushare.amber.util;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.jmx.menu.MenuNode;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.InputStream;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

import jp.co.beltelio.docushare.amber.vdf.VDFManager;

import org.jdom.Element;

/** The web app's shared services (servlet config, template manager) and text helpers. */
public class AmberUtility {

    private static final AmberUtility sInstance = new AmberUtility();

    private ServletConfig mServletConfig;
    private VDFManager mVDFManager;

    public static AmberUtility getInstance() {
        return sInstance;
    }

    public void setServletConfig(ServletConfig config) {
        mServletConfig = config;
    }

    public void setVDFManager(VDFManager manager) {
        mVDFManager = manager;
    }

    /**
     * The admin menu's nodes, as adminmenu.xml on the class path lists them.
     */
    public ArrayList getAdminMenuConfig() throws Exception {
        ArrayList nodes = new ArrayList();
        try (InputStream in = AmberUtility.class.getResourceAsStream("/adminmenu.xml")) {
            Element root = JDOMUtil.jdomParse(in, false).getRootElement();
            for (Element n : JDOMUtil.getElementChildren(root, "Node")) {
                nodes.add(new MenuNode(n.getAttributeValue("id"), n.getAttributeValue("parent"),
                    n.getAttributeValue("category"), n.getAttributeValue("label"),
                    n.getAttributeValue("link"), n.getAttributeValue("license")));
            }
        }
        return nodes;
    }

    /**
     * The label of a menu property's item, or the item itself when the class has none.
     */
    public String getMenuPropLabel(DSClass dsClass, String fullPropName, Locale locale, String item,
                                   DSSession session, DSLogger logger) {
        try {
            String label = dsClass.getMenuDescLabel(fullPropName, item, locale);
            return label == null ? item : label;
        } catch (DSException e) {
            logger.debug("No label for " + fullPropName + " " + item + ": " + e.getMessage());
            return item;
        }
    }

    /**
     * Return the locale the client asks for (Accept-Language), English if none.
     */
    public Locale getLocale(HttpServletRequest request) {
        Locale locale = request.getLocale();
        return locale == null ? Locale.ENGLISH : locale;
    }

    /**
     * Double the single quotes, so that the text stays literal in a MessageFormat pattern
     * or a quoted value.
     */
    public static String escapeValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Return the value with the HTML special characters written as entities; "" for null.
     */
    public static String xss_safe_value(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder buf = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '"': buf.append("&quot;"); break;
            case '\'': buf.append("&#39;"); break;
            default: buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Return the locale's decimal separator.
     */
    public static String getDecimalSeperator(Locale locale) {
        return String.valueOf(DecimalFormatSymbols.getInstance(locale).getDecimalSeparator());
    }
}
