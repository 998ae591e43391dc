/*
 * Reads a form page with JDOM and XPath in two passes. getDSFormInfo takes the class name and
 * handle from the instance's inputInfo object, resolves each frame child's ref to fill title,
 * language, flags and similar fields, and reads width and height from head. convertToDSFormInfo
 * then picks the first body group whose ref resolves and loads the session object, switching to
 * its owner for User-type forms. It collects texts, labelled properties, images and body style
 * into the metadata. Most methods catch exceptions and return null instead of throwing, so callers
 * must check for null.
 */
package com.cymelia.docushare.conversion.util;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.GlyphScanUtil;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/*
 * Parses a form's XML document into a DSFormInfo, including the form's
 * metadata (texts, properties, images and body style).
 */
public class DSFormXML {
	private static final String headTag = "head";

	private static final String bodyTag = "body";

	private static final String frameTag = "frame";

	private static final String styleTag = "style";

	private static final String faceTag = "face";

	private static final String familyTag = "family";

	private static final String sizeTag = "size";

	/**
	 * Names are matched with equals, so case counts: the document must spell PropertyXoffset with
	 * a capital P and propertyYoffset without one.
	 */
	private static final String propertyxoffsetTag = "PropertyXoffset";

	private static final String propertyyoffsetTag = "propertyYoffset";

	private static final String textxoffsetTag = "textXoffset";

	private static final String textyoffsetTag = "textYoffset";

	private static final String pTag = "p";

	private static final String outputTag = "output";

	private static final String groupTag = "group";

	private static final String labelTag = "label";

	private static final String iconTag = "icon";

	private static final String isfaxTag = "isfax";

	private static final String draftTag = "createDraft";

	private static final String urlTag = "formURL";
	private static final String widthTag = "width";
	private static final String heightTag = "height";
	private static final String clipTag = "formAsFirstPage";

	// attributes
	private static final String refAttr = "ref";

	private static final String srcAttr = "src";
	
	private static final String typeAttr= "mediatype";

	/**
	 * Paths read from ref attributes are appended to this prefix to form XPath expressions, so a
	 * ref of /title becomes /page/head/instance/title and must start with a slash.
	 */
	private static final String instancePath = "/page/head/instance";

	private static DSLogger mLogger = (DSLogger) DSLogger
			.getInstance(DSFormXML.class);

	public DSFormXML() {

	}

	/**
	 * If getDSFormInfo returns null or the handle cannot be resolved, the resulting exception is
	 * caught and null is returned.
	 */
	public DSFormInfo convertToDSFormInfo(DSSession s, Document form) {
		try {
			DSFormInfo info = getDSFormInfo(form);

			Element group = getGroup(form, info.getOrignalClassName());

			DSObject obj = s.getObject(new DSHandle(info.getHandle()));
			// for form on user
			if (s.isTypeOf(info.getOrignalClassName(), "User")) {

				// For a form on a User, metadata comes from the owner of the object, so the
				// owner's property descriptors supply the labels.
				com.cymelia.docushare.DSHandle user = obj.getOwner().getHandle();
				obj = s.getObject(user);
			}
			// The language read from the frame selects which localized property labels
			// getLabelValue returns.
			DSFormMetadataInfo meta = getMetaData(s, form, group, obj, info
					.getLanguage());
			info.setMetaData(meta);
			return info;
		} catch (Exception e) {
			mLogger.error("convertToDSFormInfo error " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns null on any exception; body and its style child are used without null checks.
	 */
	private DSFormMetadataInfo getMetaData(DSSession s, Document form,
			Element group, DSObject obj, Locale ll) {
		try {
			DSPropDesc[] props = obj.getPropDescs();

			// get body's attributes
			Element root = form.getRootElement();
			Element body = root.getChild(bodyTag);
			DSFormMetadataInfo meta = new DSFormMetadataInfo();
			if (group != null) {

				// A missing inputInfo object throws on the next line, and a missing properties
				// element throws at the first output child.
				Element objelm = (Element) XPath.selectSingleNode(form,
						"/page/head/instance/inputInfo/object");

				Element prop = objelm.getChild("properties");
				List outs = group.getChildren();
				mLogger.info(" size = " + String.valueOf(outs.size()));
				for (int i = 0; i < outs.size(); i++) {
					Element ele = (Element) outs.get(i);
					String name = ele.getName();

					// Each p child becomes a text line, passed through GlyphScanUtil.getMessage
					// with the session.
					if (name.equals(pTag)) // get text string from p
					{

						meta.addText(new String(GlyphScanUtil.getMessage(s, ele.getValue())));

					} else if (name.equals(outputTag)) {

						// An output whose ref names an existing property and which has a label
						// yields a label/value pair; otherwise only a ref of exactly "icon" with
						// an allowed mediatype can add an image.
						String ref = ele.getAttributeValue(refAttr);
						Element label = ele.getChild(labelTag);
						Element e = prop.getChild(ref);
						if (label == null || ref == null || e == null) {
							if (iconTag.equals(ref)) {
								String type=ele.getAttributeValue(typeAttr);
								mLogger.info("mediatype = "+type);
								Element icon = ele.getChild(iconTag);
								if (icon != null && 
										DSPaperuiConstants.mediatypes.contains(type)) {
									// The icon's own ref is another instance path, and the text at
									// that path is used, trimmed, to build a FileContentElement.
									String path = icon
											.getAttributeValue(refAttr);
								
									Element image = (Element) XPath
											.selectSingleNode(form,
													instancePath + path);
									// Missing or empty image text adds nothing.
									if( image != null && image.getText() != null && image.getText().length()>0)
									{											
										DSContentElement iele = new FileContentElement(
												image.getText().trim(),
												"images", false);

										meta.addImage(iele);
										mLogger.info("image file = "+image.getText());
									}
								}
							}
						} else {

							String src = label.getAttributeValue(srcAttr);
							String labelValue = null;
							// A src of exactly "dspropertylabel:" asks for the property's
							// localized label; any other src uses the label element's own text.
							if (e != null && src != null
									&& src.equals("dspropertylabel:")) {
								labelValue = getLabelValue(props, e.getName(), ll);
							} else {
								labelValue = label.getText();
							}
							// Properties whose label comes out null or empty are dropped, for
							// example when no descriptor matches the element name.
							if (labelValue != null && labelValue.length() > 0) {
								meta.addProperty(labelValue, e.getText());
							}
						}
					}
				}
			}

			// Empty style values are skipped. Numeric entries go through Float.parseFloat, so a
			// value like "12pt" throws and the method returns null, discarding texts and images
			// already collected.
			Element bodyStyle = body.getChild(styleTag);

			List styles = bodyStyle.getChildren();
			for (int i = 0; i < styles.size(); i++) {
				Element ele = (Element) styles.get(i);
				String name = ele.getName();
				String value = ele.getValue();
				if (value == null || value.length() < 1) {
					continue;
				}
				if (name.equals(faceTag)) {
					meta.setStyle(value);
				} else if (name.equals(familyTag)) {
					meta.setFontname(value);
				} else if (name.equals(sizeTag)) {
					meta.setFontsize(Float.parseFloat(value));
				} else if (name.equals(propertyxoffsetTag)) {
					meta.setXoffset(Float.parseFloat(value));
				} else if (name.equals(propertyyoffsetTag)) {
					meta.setYoffset(Float.parseFloat(value));
				} else if (name.equals(textxoffsetTag)) {
					meta.setTextXoffset(Float.parseFloat(value));
				} else if (name.equals(textyoffsetTag)) {
					meta.setTextYoffset(Float.parseFloat(value));
				}

			}
			return meta;
		} catch (Exception e) {

			return null;
		}

	}

	/**
	 * Returns null on any exception, for example when the inputInfo object or the frame element is
	 * missing.
	 */
	public DSFormInfo getDSFormInfo(Document form) {
		try {
			DSFormInfo info = new DSFormInfo();

			Element object = (Element) XPath.selectSingleNode(form,
					instancePath + "/inputInfo/object");
			// Class name and handle are set only when present and non-empty, so the DSFormInfo
			// defaults stay otherwise.
			String value = getValue("original_classname", object);
			if (value != null && value.length() > 0) {
				info.setOrignalClassName(value);
			}
			value = getValue("handle", object);
			if (value != null && value.length() > 0) {
				info.setHandle(value);
			}
			Element root = form.getRootElement();
			Element head = root.getChild(headTag);

			Element frame = root.getChild(frameTag);
			List items = frame.getChildren();
			for (int i = 0; i < items.size(); i++) {
				// Only element children count, and each is ignored unless its ref is non-empty,
				// resolves to an instance node and that node has non-empty text.
				if (!(items.get(i) instanceof Element)) {
					continue;
				}
				Element ele = (Element) items.get(i);
				String name = ele.getName();

				String path = ele.getAttributeValue(refAttr);

				if (path == null || path.length() < 1) {

					continue;
				}

				Element dest = (Element) XPath.selectSingleNode(form,
						instancePath + path);
				if (dest == null) {

					continue;
				}
				value = dest.getText();
				if (value == null || value.length() < 1) {

					continue;
				}
				// Unknown names are ignored. Booleans use Boolean.parseBoolean, so only "true", in
				// any letter case, gives true and anything else gives false.
				if (name.equals("title")) {
					info.setTitle(value);
				} else if (name.equals("subTitle")) {
					info.setSubTitle(value);
				} else if (name.equals("language")) {
					info.setLanguage(value);
				} else if (name.equals("userID")) {
					info.setUserID(value);
				} else if (name.equals("username")) {
					info.setUsername(value);
				} else if (name.equals("asFirstPage")) {
					info.setAsFirstPage(Boolean.parseBoolean(value));
				} else if (name.equals("instruction")) {
					info.setInstruction(value);
				} else if (name.equals("dateFormat")) {
					info.setDateFormat(value);
				} else if (name.equals(DSFormXML.isfaxTag)) {
					info.setIsfax(Boolean.parseBoolean(value));
				} else if (name.equals(DSFormXML.draftTag)) {
					info.setCreateDraft(Boolean.parseBoolean(value));
				} else if (name.equals(DSFormXML.urlTag)) {
					info.setFormURL(value);
				} else if (name.equals(DSFormXML.clipTag)) {
					info.setClipregion(Boolean.parseBoolean(value));
				}

			}
			// get image size
			Element w = head.getChild(widthTag);
			Element h = head.getChild(heightTag);
			// Size is set only when both width and height exist; a non-numeric value throws and
			// the whole method returns null.
			if (w != null && h != null && w.getValue() != null
					&& h.getValue() != null) {
				info.setHeight(Float.parseFloat(h.getValue()));
				info.setWidth(Float.parseFloat(w.getValue()));
			}

			return info;
		} catch (Exception e) {

			return null;
		}
	}

	/**
	 * Returns the first group under body whose ref resolves to an instance node, or null when none
	 * matches or the XPath lookup fails.
	 */
	private Element getGroup(Document form, String classname) {
		Element root = form.getRootElement();
		Element body = root.getChild(bodyTag);
		Element group = null;
		List els = body.getChildren();
		try {
			for (int i = 0; i < els.size(); i++) {
				Element ele = (Element) els.get(i);
				if (ele.getName().equals(groupTag)) {
					String ref = ele.getAttributeValue(refAttr);
					if (ref == null) {

						continue;
					}
					Element prop = (Element) XPath.selectSingleNode(form,
							instancePath + ref);
					if (prop == null) {
						continue;
					} else {

						group = ele;
						break;
					}

				}

			}
			return group;
		} catch (Exception e) {

			return null;
		}

	}

	/**
	 * Returns the named child's value or null if absent; info must not be null.
	 */
	private String getValue(String tagName, Element info) {
		Element ele = info.getChild(tagName);
		if (ele != null) {
			return ele.getValue();
		}
		return null;
	}

	/**
	 * Linear search by exact name: the first match's label for locale l is returned, or null when
	 * nothing matches or the lookup throws.
	 */
	private String getLabelValue(DSPropDesc[] props, String name, Locale l) {
		String label = null;
		try {
			for (int i = 0; i < props.length; i++) {
				if (props[i].getName().equals(name)) {
					label = props[i].getPropLabel(l);
					break;
				}

			}
			return label;
		} catch (Exception e) {

			return null;
		}

	}

}
