<%@ page extends="com.cymelia.docushare.amber.pages.admin.server.DocumentViewerPropertiesPage" contentType="text/html; charset=UTF-8" %>
<%@ include file="../PropertiesForm.jspf" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Document viewer</title></head>
<body>
<h1>Document viewer</h1>
<%= propertiesForm(mXML, "Submit") %>
</body></html>
