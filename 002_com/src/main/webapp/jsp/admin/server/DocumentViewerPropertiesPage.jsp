<%@ page extends="com.cymelia.docushare.amber.pages.admin.server.DocumentViewerPropertiesPage" contentType="text/html; charset=UTF-8" %>
<%@ include file="../ConfigurableForm.jspf" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Document viewer</title></head>
<body>
<h1>Document viewer</h1>
<form method="post" action="DocumentViewerPropertiesPage.jsp">
<%= configurableForm(mXML) %>
<p><input type="submit" name="Submit" value="Save"></p>
</form>
</body></html>
