<%@ page extends="com.cymelia.docushare.amber.pages.admin.services.ServicePage" contentType="text/html; charset=UTF-8"
    import="com.cymelia.docushare.impl.server.Attribute,com.cymelia.docushare.impl.server.MimeType,com.cymelia.docushare.impl.server.MimeTypesBean" %>
<%!
	private MimeTypesBean mBean = null;

	/** Reads the server's MIME types (its "mimetypes" settings). */
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) {
		try {
			mBean = (MimeTypesBean)getIConfigurable("mimetypes", 2).getConfig("123");
		} catch (Exception e) {
			throw redirect(e);
		}
	}
%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>MIME types</title></head>
<body>
<h1>MIME types</h1>
<table>
<tr><th>MIME type</th><th>File extensions</th><th>Icon</th><th></th></tr>
<%
	Attribute[] types = mBean.getAttributes();
	for (int i = 0; i < types.length; i++) {
		MimeType type = (MimeType)types[i].getValue();
		String extensions = type.getExtensions() == null ? "" : String.join(", ", type.getExtensions());
%>
<tr><td><%= parseToEntity(type.getType()) %></td><td><%= parseToEntity(extensions) %></td><td><%= parseToEntity(type.getImage()) %></td>
<td><a href="EditMimeTypesPage.jsp?type=<%= java.net.URLEncoder.encode(type.getType(), "UTF-8") %>">Edit</a></td></tr>
<%
	}
%>
</table>
</body></html>
