<%@ page extends="com.cymelia.docushare.amber.pages.admin.AdministrationMenu" contentType="text/xml; charset=UTF-8" %><%= mMenuXML == null ? "<Menu/>" : mMenuXML %>
