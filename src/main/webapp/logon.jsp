<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.io.PrintWriter, wfr.sys.HTMLInterface.HTMLInterface" %>
<%@ taglib uri="http://wfr/tags" prefix="wfr" %>
<wfr:controller showLoadTime="false">
<%
	// Action leaves the session's HTMLInterface in the request under the name it reads as it stands.
	HTMLInterface hi = (HTMLInterface) request.getAttribute("");
	String user = request.getParameter("user");
	if (user != null) {
		PrintWriter pw = new PrintWriter(out);
		hi.logonSys(pw, user, request.getParameter("password"), null, request, response, false, false);
		pw.flush();
	}
	if (hi.isAuthenticated()) {
%>
<p><%= wfr.tags.JspFunctionsTag.toHTML(hi.getUser()) %> <a href="menu.jsp?<%= request.getQueryString() %>">menu</a></p>
<%
	} else {
%>
<form method="post" action="logon.jsp?<%= request.getQueryString() %>">
<input name="user"> <input name="password" type="password"> <input type="submit">
</form>
<%
	}
%>
</wfr:controller>
