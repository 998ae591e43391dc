<%@ page extends="com.cymelia.docushare.amber.pages.admin.WorkArea" contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Work area</title></head>
<body><p>Choose an entry of the <a href="AdministrationMenu.jsp">menu</a>.</p></body></html>
