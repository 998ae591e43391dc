<%@ page extends="com.cymelia.docushare.amber.pages.admin.services.logging.ServicesLoggingPage" contentType="text/html; charset=UTF-8" %>
<%@ include file="../../ConfigurableForm.jspf" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Logging</title></head>
<body>
<h1>Logging</h1>
<form method="post" action="ServicesLoggingPage.jsp">
<%= configurableForm(mXML) %>
<p><input type="submit" name="Submit" value="Save"></p>
</form>
</body></html>
