<%@ page extends="com.cymelia.docushare.amber.pages.admin.server.FederationDeletePage" contentType="text/html; charset=UTF-8" %>
<% String[] down = getNonConnectedMembers(); %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Delete the federation</title></head>
<body>
<h1>Delete the federation <%= parseToEntity(getFederationName()) %></h1>
<p><%= parseToEntity(getFederationDescription()) %></p>
<p>This site is <%= isModerator() ? "" : "not " %>the federation's moderator.</p>
<% if (down.length > 0) { %>
<p>These member sites don't answer; removing the members that answer leaves them in the federation:</p>
<ul>
<% for (int i = 0; i < down.length; i++) { %><li><%= parseToEntity(down[i]) %></li>
<% } %></ul>
<% } %>
<form method="post" action="FederationDeletePage.jsp">
<p><input type="submit" name="confirm" value="Delete the federation">
<input type="submit" name="partial" value="Remove the members that answer">
<input type="submit" name="cancel" value="Cancel"></p>
</form>
</body></html>
