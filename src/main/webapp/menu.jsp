<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List, wfr.com.WFRMenu, wfr.com.WFRMenuItem, wfr.sys.HTMLInterface.HTMLInterface" %>
<%@ taglib uri="http://wfr/tags" prefix="wfr" %>
<%!
	private void menus(List<WFRMenu> list, String query, javax.servlet.jsp.JspWriter out) throws java.io.IOException {
		out.println("<ul>");
		for (WFRMenu menu : list) {
			out.print("<li>");
			if (menu instanceof WFRMenuItem && ((WFRMenuItem) menu).getForm() != null) {
				out.print("<a href=\"form.jsp?" + query + "&form=" + ((WFRMenuItem) menu).getForm().getCode() + "\">"
						+ wfr.tags.JspFunctionsTag.toHTML(menu.getDescription()) + "</a>");
			} else {
				out.print(wfr.tags.JspFunctionsTag.toHTML(menu.getDescription()));
			}
			menus(menu.getSubMenus(), query, out);
			out.println("</li>");
		}
		out.println("</ul>");
	}
%>
<wfr:controller requiresAuthentication="true" showLoadTime="false">
<%
	HTMLInterface hi = (HTMLInterface) request.getAttribute("");
	menus(hi.getSystem().getMenus(), request.getQueryString(), out);
%>
</wfr:controller>
