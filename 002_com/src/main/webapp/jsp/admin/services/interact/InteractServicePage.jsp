<%@ page extends="com.cymelia.docushare.amber.pages.admin.services.interact.InteractServicePage" contentType="text/html; charset=UTF-8" %>
<%@ include file="/jsp/admin/ConfigurableForm.jspf" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Wiki</title></head>
<body>
<h1>Wiki</h1>
<form method="post" action="InteractServicePage.jsp">
<%= configurableForm(mXML) %>
<p><input type="submit" name="Submit" value="Save"></p>
</form>
</body></html>
