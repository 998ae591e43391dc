<%@ page extends="com.cymelia.docushare.amber.pages.admin.services.emailagent.EmailAgentAccountAdminPage" contentType="text/html; charset=UTF-8" %>
<%@ include file="/jsp/admin/ConfigurableForm.jspf" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Email agent</title></head>
<body>
<h1>Email agent</h1>
<form method="post" action="EmailAgentAccountAdminPage.jsp">
<%= configurableForm(mXML) %>
<p><input type="submit" name="Submit" value="Save"></p>
</form>
</body></html>
