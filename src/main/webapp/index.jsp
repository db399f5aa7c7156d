<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://wfr/tags" prefix="wfr" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="${wfr:charset()}">
<title>wfr ${wfr:version()}</title>
</head>
<body>
<p><wfr:message key="{0} {1}" useProperties="false"><wfr:param value="${wfr:type()}"/><wfr:param value="${wfr:version()}"/></wfr:message></p>
<%-- The system is named by the request's query string, as HTMLInterface.getInstance reads it. --%>
<ul>
<li><a href="logon.jsp?${pageContext.request.queryString}">logon</a></li>
<li><a href="menu.jsp?${pageContext.request.queryString}">menu</a></li>
<li><a href="logoff.jsp?${pageContext.request.queryString}">logoff</a></li>
<li><a href="admin.jsp">admin</a></li>
<li><a href="autotest">autotest</a></li>
</ul>
</body>
</html>
