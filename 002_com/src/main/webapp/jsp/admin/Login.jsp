<%@ page extends="com.cymelia.docushare.amber.pages.admin.Login" contentType="text/html; charset=UTF-8" %>
<%@ include file="Error.jspf" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Administration: sign in</title></head>
<body>
<h1>Administration: sign in</h1>
<%= errorHtml(session) %>
<form method="post" action="<%= mDocumentBase %>dsweb/ApplyLogin">
<input type="hidden" name="DocushareRedirectUrl" value="<%= mDocumentBase %>jsp/admin/Login.jsp">
<p><label>User name <input type="text" name="username"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
<p><label>Domain <input type="text" name="domain" value="Local"></label></p>
<p><input type="submit" value="Sign in"></p>
</form>
</body></html>
