/*
 * Configures and runs a JspAction before the page body is evaluated. Attribute setters fill the
 * flags, and doStartTag copies each of them onto a new JspAction and calls doAction. The body is
 * included only if that succeeds. On failure Controller.handleException takes over the response
 * and the body is skipped.
 */
package wfr.tags;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import unnamed.a;

import wfr.util.Settings;
import wfr.web.Controller;
import wfr.web.actions.JspAction;

public class JSPControllerTag extends BodyTagSupport {
	/**
	 * Built once when the class loads, from a.a text and the configured charset.
	 */
	private static final String CONTENT_TYPE = a.a("") + Settings.CHARSET;
	private static final long serialVersionUID = 6400667157861808478L;
	protected boolean requiresManagerUser;
	/**
	 * Pages are cacheable and skip authentication unless they set otherwise. The constructor sets
	 * the remaining defaults, turning on only showLoadTime.
	 */
	protected boolean isCacheable = true;
	protected boolean requiresAuthentication = false;
	protected boolean isInnerPrintWriter;
	protected boolean showLoadTime;
	protected boolean allowsExternalAccess;
	protected boolean checkReportAuthorization;
	protected boolean checkFormAuthorization;
	protected boolean checkRuleAuthorization;

	public void setCheckRuleAuthorization(boolean checkRuleAuthorization) {
		this.checkRuleAuthorization = checkRuleAuthorization;
	}

	public void setRequiresManagerUser(boolean requiresManagerUser) {
		this.requiresManagerUser = requiresManagerUser;
	}

	public void setCacheable(boolean isCacheable) {
		this.isCacheable = isCacheable;
	}

	public void setRequiresAuthentication(boolean requiresAuthentication) {
		this.requiresAuthentication = requiresAuthentication;
	}

	public void setShowLoadTime(boolean showLoadTime) {
		this.showLoadTime = showLoadTime;
	}

	public boolean isCheckReportAuthorization() {
		return checkReportAuthorization;
	}
	
	public void setInnerPrintWriter(boolean isInnerPrintWriter) {
		this.isInnerPrintWriter = isInnerPrintWriter;
	}

	public JSPControllerTag() {
		super();
		isInnerPrintWriter = false;
		requiresManagerUser = false;
		showLoadTime = true;
		allowsExternalAccess = false;
		checkFormAuthorization = false;
		checkRuleAuthorization = false;
		checkReportAuthorization = false;
	}

	public void setCheckFormAuthorization(boolean checkAuthorization) {
		this.checkFormAuthorization = checkAuthorization;
	}

	public void setCheckReportAuthorization(boolean checkReportAuthorization) {
		this.checkReportAuthorization = checkReportAuthorization;
	}
	
	@Override
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
		// Set before the action is built, so output from the action or from the error handler
		// carries this content type.
		response.setContentType(CONTENT_TYPE);
		JspAction controller = null;

		try {
			// A fresh action is built on each call and receives every flag before doAction runs. A
			// flag added to this tag takes effect only if it is also copied here.
			controller = new JspAction(request, response, pageContext.getServletContext());
			controller.setCacheable(isCacheable);
			controller.setRequiresAuthentication(requiresAuthentication);
			controller.setInnerPrintWriter(isInnerPrintWriter);
			controller.setRequiresManagerUser(requiresManagerUser);
			controller.setShowLoadTime(showLoadTime);
			controller.setAllowsExternalAccess(allowsExternalAccess);
			controller.setCheckFormAuthorization(checkFormAuthorization);
			controller.setCheckRuleAuthorization(checkRuleAuthorization);
			controller.setCheckReportAuthorization(checkReportAuthorization);
			// EVAL_BODY_INCLUDE writes the body straight to the current page output without
			// buffering it.
			controller.doAction();
			return EVAL_BODY_INCLUDE;
		} catch (Exception e) {
			try {				
				Controller.handleException(request, response, controller, e);
				return SKIP_BODY;
			} catch (Exception f) {
				// Only a failure inside the handler escapes, wrapped in a JspException; a handled
				// failure returns SKIP_BODY.
				throw new JspException(f);
			}
		}
	}
	
	public boolean isShowLoadTime() {
		return showLoadTime;
	}
	
	public boolean isRequiresAuthentication(){
		return requiresAuthentication;
	}
	
	public boolean isRequiresManagerUser() {
		return requiresManagerUser;
	}

	public boolean isCacheable() {
		return isCacheable;
	}

	public void setAllowsExternalAccess(boolean allowsExternalAccess) {
		this.allowsExternalAccess = allowsExternalAccess;
	}
	
	/**
	 * Left empty because doStartTag never returns EVAL_BODY_BUFFERED, and the container calls
	 * doInitBody only in that case.
	 */
	@Override
	public void doInitBody() throws JspException {
		
	}

	public boolean isCheckFormAuthorization() {
		return checkFormAuthorization;
	}

	public boolean isAllowsExternalAccess() {
		return allowsExternalAccess;
	}
	
	public boolean isCheckRuleAuthorization() {
		return checkRuleAuthorization;
	}
	
	public boolean isInnerPrintWriter() {
		return isInnerPrintWriter;
	}
}
