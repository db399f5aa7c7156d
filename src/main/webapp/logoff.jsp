<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://wfr/tags" prefix="wfr" %>
<wfr:controller showLoadTime="false">
<%
	// Unbinding the session's HTMLInterface ends the user's work.
	session.invalidate();
%>
<p><a href="logon.jsp?<%= request.getQueryString() %>">logon</a></p>
</wfr:controller>
