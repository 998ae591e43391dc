package com.cymelia.docushare.amber.pages.common;

/**
 * Escapes text for XML attribute values and character data.
 */
public class CharToEntity
{
	/**
	 * The text with &amp;, &lt;, &gt;, " and ' as entities; "" for null.
	 */
	public String parse(String text)
	{
		if (text == null) return "";
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&apos;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}
}
