<%@ page extends="com.cymelia.docushare.amber.pages.admin.services.interact.InteractServicePage" contentType="text/html; charset=UTF-8" %>
<%@ include file="/jsp/admin/services/Configurable.jspf" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Wiki</title></head>
<body>
<h1>Wiki</h1>
<%= formHtml(mXML) %>
</body></html>
