<%@ page extends="com.cymelia.docushare.amber.pages.admin.Logout" contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Signed out</title></head>
<body><p><a href="<%= mLoginPage %>">Sign in</a></p></body></html>
