<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.io.PrintWriter, wfr.exceptions.WFRUserNotLogged, wfr.sys.HTMLInterface.HTMLAdminInterface" %>
<%@ taglib uri="http://wfr/tags" prefix="wfr" %>
<wfr:adminController requiresAuthentication="false"/>
<%
	// The tag leaves the session's HTMLAdminInterface in the page under the name it reads as it stands.
	HTMLAdminInterface hti = (HTMLAdminInterface) pageContext.getAttribute("");
	if ("logoff".equals(request.getParameter("op"))) {
		hti.logoff();
	} else if (request.getParameter("user") != null) {
		try {
			hti.logon(request.getParameter("user"), request.getParameter("password"));
		} catch (WFRUserNotLogged e) {
			PrintWriter pw = new PrintWriter(out);
			hti.designLogon(pw, request.getParameter("user"), e);
			pw.flush();
		}
	}
	if (hti.isLogged()) {
%>
<wfr:adminController requiresAuthentication="true"/>
<p>admin <a href="admin.jsp?op=logoff">logoff</a> <a href="autotest">autotest</a></p>
<%
	} else {
%>
<form method="post" action="admin.jsp">
<input name="user"> <input name="password" type="password"> <input type="submit">
</form>
<%
	}
%>
