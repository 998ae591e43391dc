<%@ page extends="com.cymelia.docushare.amber.pages.admin.services.fulltextindex.IndexServiceSolrPage" contentType="text/html; charset=UTF-8" %>
<%@ include file="../../ConfigurableForm.jspf" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Index service</title></head>
<body>
<h1>Index service</h1>
<form method="post" action="IndexServiceSolrPage.jsp">
<%= configurableForm(mXML) %>
<p><input type="submit" name="Submit" value="Save"> <input type="submit" name="pingServer" value="Ping the search engine"></p>
</form>
</body></html>
