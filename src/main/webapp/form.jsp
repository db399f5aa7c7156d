<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.io.PrintWriter, wfr.sys.HTMLInterface.HTMLInterface" %>
<%@ taglib uri="http://wfr/tags" prefix="wfr" %>
<wfr:controller showLoadTime="false">
<%
	// form: the form's code; row: the record; operation: 0 edit, 1 insert, otherwise browse.
	HTMLInterface hi = (HTMLInterface) request.getAttribute("");
	String form = request.getParameter("form");
	String condition = request.getParameter("condition");
	String row = request.getParameter("row");
	String operation = request.getParameter("operation");
	hi.checkFormAuthorization(form);
	PrintWriter pw = new PrintWriter(out);
	hi.designForm(form, pw, request, response, condition == null ? "" : condition,
			row == null ? 1 : Integer.parseInt(row), true, operation == null ? -1 : Integer.parseInt(operation));
	pw.flush();
%>
</wfr:controller>
