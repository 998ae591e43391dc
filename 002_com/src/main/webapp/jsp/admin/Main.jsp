<%@ page extends="com.cymelia.docushare.amber.pages.admin.Main" contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= mTitle %></title></head>
<body>
<h1><%= mTitle %></h1>
<p><a href="AdministrationMenu.jsp">Menu</a> | <a href="WorkArea.jsp">Work area</a> | <a href="Logout.jsp">Sign out</a></p>
</body></html>
