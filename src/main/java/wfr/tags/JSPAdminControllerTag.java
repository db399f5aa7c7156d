/*
 * Prepares an admin page. It binds the servlet context and request into WFRConfig, keeps one
 * HTMLAdminInterface per session and exposes it as a page attribute, and checks JSP access when
 * authentication is required. Any failure is logged and written to the response as a script block
 * holding the stack trace. It is then handled by type and ends with SkipPageException.
 */
package wfr.tags;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import unnamed.a;

import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.HTMLInterface.HTMLAdminInterface;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class JSPAdminControllerTag extends SimpleTagSupport {
	private static final Logger logger = Logger.getLogger(JSPAdminControllerTag.class);
	private Boolean requiresAuthentication = true;


	@Override
	public void doTag() throws JspException, IOException {
		PageContext pageContext = (PageContext) getJspContext();
		HttpServletRequest request   = (HttpServletRequest)pageContext.getRequest();
		HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
		PrintWriter pw = response.getWriter();
		Resources resources = Resources.getInstance(request);
		WFRConfig.setContext(pageContext.getServletContext(), request);
		HTMLAdminInterface hti = null;
		
		try {
			// The interface object is reused across requests of the same session; it is created
			// and stored only when the session has none.
			hti = (HTMLAdminInterface) request.getSession().getAttribute(a.a(""));
			if (hti == null) {
				hti = new HTMLAdminInterface(resources);
				request.getSession().setAttribute(a.a(""),hti);
			}			
			pageContext.setAttribute(a.a(""), hti);
			if (requiresAuthentication) {
				hti.checkJSPAccess(pageContext.getOut());
			}
		} catch (Exception e) {
			// The user name from the request only labels log entries and the logon form; a missing
			// parameter becomes empty text.
			String user = request.getParameter(a.a(""));
			if (user == null) {
				user = "";
			}
			logger.error("SYSTEM", user, e);
			pw.println("<script type=\"text/javascript\" language=\"JavaScript1.2\">");
			pw.println(a.a(""));
			pw.println(Functions.getStackTrace(e, resources));
			pw.println(a.a(""));
			pw.println("</script>");
			try {
				try {
					// Rethrows the caught exception so the inner handlers can branch on its type.
					// A not-logged-in user gets the logon form drawn by hti; any other failure
					// forwards to a page named from a.a text plus the pages extension.
					throw e;
				} catch (WFRUserNotLogged wfre) {
					logger.error("SYSTEM", user, wfre);
					try {
						if (hti != null) {
							hti.designLogon(pw, user, wfre);
						}
					} catch (Exception ey) {
						logger.error("SYSTEM", user, ey);
					} 
				} catch (Exception eg) {
					request.getRequestDispatcher(a.a("") + Settings.PAGES_EXTENSION).forward(request, response);
					logger.error("SYSTEM", user, eg);
				}
			} catch (ServletException es) {
				logger.error("SYSTEM", user, es);
			}
			// Thrown on every failure path, even after a forward, so the container stops
			// evaluating the rest of the page.
			throw new SkipPageException();
		} 
	}

	public Boolean getRequiresAuthentication() {
		return requiresAuthentication;
	}

	public void setRequiresAuthentication(Boolean requiresAuthentication) {
		this.requiresAuthentication = requiresAuthentication;
	}
	
	
	
}
