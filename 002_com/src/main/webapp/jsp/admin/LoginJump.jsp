<%@ page extends="com.cymelia.docushare.amber.pages.admin.LoginJump" contentType="text/html; charset=UTF-8" %>
<%@ include file="Error.jspf" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Administration</title></head>
<body>
<h1>Administration</h1>
<%= errorHtml(session) %>
<p><a href="<%= mLoginPage %>">Sign in</a> | <a href="<%= mDocumentBase %>jsp/admin/Main.jsp">Administration menu</a></p>
</body></html>
