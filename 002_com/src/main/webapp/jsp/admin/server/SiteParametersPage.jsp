<%@ page extends="com.cymelia.docushare.amber.pages.admin.server.SiteParametersPage" contentType="text/html; charset=UTF-8" %>
<%@ include file="../ConfigurableForm.jspf" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Site settings</title></head>
<body>
<h1>Site settings</h1>
<form method="post" action="SiteParametersPage.jsp">
<%= configurableForm(mXML) %>
<p><input type="submit" name="Submit" value="Save"></p>
</form>
</body></html>
