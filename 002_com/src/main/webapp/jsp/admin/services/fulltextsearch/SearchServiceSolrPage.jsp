<%@ page extends="com.cymelia.docushare.amber.pages.admin.services.fulltextsearch.SearchServiceSolrPage" contentType="text/html; charset=UTF-8" %>
<%@ include file="../../ConfigurableForm.jspf" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Search service</title></head>
<body>
<h1>Search service</h1>
<form method="post" action="SearchServiceSolrPage.jsp">
<%= configurableForm(mXML) %>
<p><input type="submit" name="Submit" value="Save"> <input type="submit" name="pingServer" value="Ping the search engine"></p>
</form>
</body></html>
