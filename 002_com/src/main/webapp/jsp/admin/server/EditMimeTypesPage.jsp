<%@ page extends="com.cymelia.docushare.amber.pages.admin.server.EditMimeTypesPage" contentType="text/html; charset=UTF-8"
    import="com.cymelia.docushare.impl.server.MimeType" %>
<%!
	/** A field's submitted value, else the type's own, for an attribute. */
	private String value(HttpServletRequest request, String name, String own) {
		String value = request.getParameter(name);
		return parseToEntity(value != null ? value : own);
	}

	/** Yes/no buttons of a flag: its submitted value, else the type's own. */
	private String flag(HttpServletRequest request, String name, boolean own, boolean enabled) {
		String value = request.getParameter(name);
		boolean on = value != null ? Boolean.valueOf(value).booleanValue() : own;
		String off = enabled ? "" : " disabled";
		return "<input type=\"radio\" name=\"" + name + "\" value=\"true\"" + (on ? " checked" : "") + off + "> yes "
			+ "<input type=\"radio\" name=\"" + name + "\" value=\"false\"" + (on ? "" : " checked") + off + "> no";
	}

	/** The error of the field with the label of that key, or "". */
	private String fieldError(String key) {
		for (int i = 0; mErrors != null && i < mErrors.length; i++) {
			if (mErrors[i].getField().equals(getMessage(key))) {
				return " <span class=\"error\">" + parseToEntity(mErrors[i].getMessage()) + "</span>";
			}
		}
		return "";
	}
%>
<%
	MimeType type = mBean.getMimeType(request.getParameter("type"));
	String extensions = type.getExtensions() == null ? "" : String.join(",", type.getExtensions());
%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>MIME type <%= parseToEntity(type.getType()) %></title></head>
<body>
<h1>MIME type <%= parseToEntity(type.getType()) %></h1>
<form method="post" action="EditMimeTypesPage.jsp">
<input type="hidden" name="type" value="<%= parseToEntity(type.getType()) %>">
<p><label><%= getMessage("MimeType") %> <input type="text" name="mime" value="<%= value(request, "mime", type.getType()) %>"<%= mIsSystem ? " disabled" : "" %>></label><%= fieldError("MimeType") %></p>
<p><label><%= getMessage("Icon") %> <input type="text" name="Icon" value="<%= value(request, "Icon", type.getImage()) %>"></label><%= fieldError("Icon") %></p>
<p><label>Large icon <input type="text" name="BigIcon" value="<%= value(request, "BigIcon", type.getBigImage()) %>"></label></p>
<p><label>Product <input type="text" name="product" value="<%= value(request, "product", type.getProduct()) %>"></label></p>
<p><label>File extensions <input type="text" name="FileExtensions" value="<%= value(request, "FileExtensions", extensions) %>"></label></p>
<p>Index its files: <%= flag(request, "index", type.isIndex(), mCanIndex) %></p>
<p>Abstract its files: <%= flag(request, "abstract", type.isAbstract(), mCanAbstract) %></p>
<p>Show as HTML: <%= flag(request, "html", type.isHtmlEnabled(), mCanHtml) %></p>
<p><input type="submit" name="submit" value="Save"> <a href="MimeTypesPage.jsp">MIME types</a></p>
</form>
</body></html>
