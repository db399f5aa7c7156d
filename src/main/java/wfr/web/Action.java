/*
 * Base class for one servlet request handler. The constructor binds the request, response and
 * session, then finds or creates the HTMLInterface kept in the session and copies its system, data
 * and resources into fields. doAction runs a fixed sequence: the beforeExecute hook, output
 * selection, cache headers, and the authentication, authorization and manager checks enabled by
 * the boolean flags. It then runs the subclass's execute, an optional elapsed-time line, and the
 * afterExecute hook. The flags and outputType must be set before that sequence reads them.
 */
package wfr.web;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.Settings;

/**
 * Classe abstrata base da aplicação do WFR. Todas as classes java executadas pela aplicação
 * devem herdar de <code>Action</code>. A classe define atributos de acesso e utilização
 * de várias funções relativas à chamada de uma página web, através de uma requisição http. Para isso,
 * ela encapsula o {@link javax.servlet.http.HttpServletRequest}, o {@link javax.servlet.http.HttpServletResponse}
 * e a {@link java.io.PrintWriter}. Além disso, possui atributos para indicar um 
 * {@link wfr.sys.HTMLInterface} que fará acesso aos
 * dados ({@link wfr.sys.WFRData}) da sessão e ao objeto {@link wfr.com.WFRSystem} atual.
 */
public abstract class Action
	implements Serializable
{

	/**
	 * Values of methodType; searchURLMethodType accepts only these two numbers.
	 */
	public static final int POST_METHOD = 1;
	public static final int GET_METHOD = 2;

	/**
	 * Values of outputType; any other value leaves both out and outputStream untouched in
	 * defineOutput.
	 */
	public static final int PRINT_WRITER = 0;
	public static final int OUTPUT_STREAM = 1;

	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected OutputStream outputStream;
	protected ServletContext servletContext;
	protected HTMLInterface htmlInterface;
	protected WFRData data;
	protected WFRSystem system;
	protected String form;
	protected String dataConnection;
	protected int outputType = PRINT_WRITER;
	protected int methodType = GET_METHOD;
	protected boolean isCacheable = true;
	protected PrintWriter out;
	
	/**
	 * Switches read during doAction; all default to false except showLoadTime.
	 */
	protected boolean requiresAuthentication = false;
	protected boolean isInnerPrintWriter = false;
	protected boolean requiresManagerUser = false;
	protected boolean showLoadTime = true;
	protected boolean allowsExternalAccess = false;
	protected boolean checkFormAuthorization = false;
	protected boolean checkRuleAuthorization = false;
	protected boolean checkReportAuthorization = false;
	protected Resources resources;
	

	private static final long serialVersionUID = -5230064406637868652L;

	public ServletContext getServletContext() {
		return servletContext;
	}

	/**
	 * Aligns the session timeout with the interface only when they differ, connects to the
	 * requested data connection, and sets a flag attribute on the request.
	 */
	protected void allowsAnonymousAccess()
			throws Exception
	{
		if (session.getMaxInactiveInterval() != htmlInterface.getSessionTime() ) {
			session.setMaxInactiveInterval(htmlInterface.getSessionTime());
		}
		htmlInterface.connect(dataConnection);
		request.setAttribute(a.a(""), true);
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public void setCheckFormAuthorization(boolean checkFormAuthorization) {
		this.checkFormAuthorization = checkFormAuthorization;
	}

	/**
	 * Método que retorna um valor <code>boolean</code>, recuperando do objeto de requisição http, utilizando
	 * o parâmetro fornecido como chave.
	 * @param paramName Chave do valor do parâmetro a ser recuperado.
	 * @return Retorna o valor do atributo em formato <code>boolean</code>.
	 */
	protected boolean getBooleanParameter(String paramName) {
		return Functions.stringToBoolean(getParameter(paramName));
	}

	/**
	 * Writes a fixed block of lines to the writer passed in, which need not be the field out.
	 */
	protected void reloadParent(PrintWriter out){
		out.println("");
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println("");

	}

	/**
	 * getParameter never returns null, so trim here cannot throw NullPointerException.
	 */
	protected String getTrimParameter(String paramName) {
		return getParameter(paramName).trim();
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequiresManagerUser(boolean requiresManagerUser) {
		this.requiresManagerUser = requiresManagerUser;
	}

	/**
	 * Headers change only for a non-cacheable action; the date header value 0 is the epoch, a
	 * moment already in the past.
	 */
	protected void defineCache(){
		if (!isCacheable) {
			response.setHeader(a.a(""),a.a(""));
			response.setHeader(a.a(""),a.a(""));
			response.setDateHeader(a.a(""), 0);
		}
	}


	public HttpServletResponse getResponse() {
		return response;
	}

	public int getOutputType() {
		return outputType;
	}

	/**
	 * The interface is looked up under a fixed prefix plus a session-id request parameter, so one
	 * HTTP session can hold several interfaces. A missing interface, or one without a system, is
	 * replaced only when initHtmlInterface is true; otherwise the constructor throws. A closed
	 * system has its session entry removed before the exception, so the next request builds a new
	 * interface.
	 */
	public Action (HttpServletRequest request, HttpServletResponse response, ServletContext context, boolean initHtmlInterface)
		throws Exception
	{
		this.request = request;
		this.response = response;
		this.session = request.getSession();
		this.servletContext = context;

		this.form = getParameter(a.a(""));
		this.dataConnection = getParameter(a.a(""));

		String sessionID = this.getParameter(a.a(""));
		Object object = request.getSession().getAttribute(a.a("")+ sessionID);
		htmlInterface = (HTMLInterface) object;
		if (htmlInterface == null || htmlInterface.getSystem() == null ) {
			if (initHtmlInterface) {
				htmlInterface = HTMLInterface.getInstance (request);

				htmlInterface.setRemoteAddress(request.getRemoteAddr());
				htmlInterface.setRemoteHost(request.getRemoteHost());
			} else {
				throw new WFRException(ExceptionMessage.ERROR_SYSTEM_NOT_LOADED);
			}
		}
		if (htmlInterface.getSystem().isClosed()) {
			request.getSession().removeAttribute(a.a("")+ sessionID);
			throw new WFRException(ExceptionMessage.INFO_SYSTEM_RELOADED_TRY_AGAIN);
		}

		request.setAttribute(a.a(""), htmlInterface);

		system = htmlInterface.getSystem();
		data = htmlInterface.getData();
		this.resources = htmlInterface.getResources();
		// methodType stays GET_METHOD unless the request method equals one fixed name;
		// searchURLMethodType can still override it.
		if (request.getMethod().equals(a.a(""))) {
			methodType = POST_METHOD;
		}
	}

	protected void sendRedirect(String filename)
			throws IOException
	{
		response.sendRedirect(filename);
	}



	public WFRData getData() {
		return data;
	}

	public void setAllowsExternalAccess(boolean allowsExternalAccess) {
		this.allowsExternalAccess = allowsExternalAccess;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public boolean isAllowsExternalAccess() {
		return allowsExternalAccess;
	}

	protected void afterExecute()
			throws Exception
	{
	}

	public void setInnerPrintWriter(boolean isInnerPrintWriter) {
		this.isInnerPrintWriter = isInnerPrintWriter;
	}

	public PrintWriter getOut() {
		return out;
	}

	public HttpSession getSession() {
		return session;
	}

	protected void forward(String filename)
			throws ServletException, IOException
	{
		request.getRequestDispatcher(filename).forward(request, response);
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public int getMethodType() {
		return methodType;
	}

	public boolean isRequiresAuthentication() {
		return requiresAuthentication;
	}

	public void setData(WFRData data) {
		this.data = data;
	}

	public boolean isCheckReportAuthorization() {
		return checkReportAuthorization;
	}

	public boolean isCheckRuleAuthorization() {
		return checkRuleAuthorization;
	}

	public boolean isShowLoadTime() {
		return showLoadTime;
	}

	public void setOut(PrintWriter out) {
		this.out = out;
	}

	/**
	 * Must run after defineOutput, because the logon and rule calls write to out. A
	 * WFRUserNotLogged from the parameter logon is rethrown as a WFRException about an external
	 * form.
	 */
	protected void checkAuthorization()
			throws Exception
	{
		try {
			//se não estiver autenticado, faz logon com os parâmetros recebidos e executa a regra com form vazio
			if ("".equals(getParameter(a.a(""))) && !htmlInterface.isAuthenticated()) {
				htmlInterface.logonSys(out, getParameter(a.a("")), getParameter(a.a("")), dataConnection, request, response, true, false);
				htmlInterface.executeRule(htmlInterface.getSystem(), a.a(""), new WFRFormData(), out, request, response, true);
			}
		} catch (WFRUserNotLogged e) {
			throw new WFRException(ExceptionMessage.ERROR_CANNOT_ACCESS_EXTERNAL_FORM_NOT_LOADED);
		}

		//se não houver conexao aberta e a propriedade do sistema indicar que necessita de autenticação
		if (htmlInterface.getData() == null && system.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a("")) ) {
			htmlInterface.logonSys(out, a.a(""), a.a(""), null, request, response, false, false);
		}
		if (checkFormAuthorization) {
			String formName = form;

			// Only the part before the first underscore is checked, e.g. CAD_12 is checked as CAD;
			// a name without an underscore is used whole.
			int index = 0;
			if ((index = formName.indexOf('_')) != -1 ) {
				formName = formName.substring(0, index);
			}
			htmlInterface.checkFormAuthorization(formName);
		}
		if (checkRuleAuthorization) {

			// Falls back through three request parameters and keeps the first non-empty one; if
			// all are empty, an empty rule name is checked.
			String rule = getParameter(a.a(""));
			if (rule.length() == 0)
				rule = getParameter(a.a(""));
			if (rule.length() == 0)
				rule = getParameter(a.a(""));
			htmlInterface.checkRuleAuthorization(rule, form);

		}
		if (checkReportAuthorization) {
			htmlInterface.checkReportAuthorization(getParameter(a.a("")));
		}
		if (allowsExternalAccess && !htmlInterface.isAuthenticated()) {
			allowsAnonymousAccess();
		}
		// Re-read because the logon calls above can change the interface's data.
		data = htmlInterface.getData();

	}

	protected float getFloatParameter(String paramName) {
		String param = getParameter(paramName);
		// A blank or missing value gives 0, and surrounding spaces are trimmed, so " 2.5 " gives
		// 2.5. Non-numeric text throws NumberFormatException.
		return param == null || param.trim().length() == 0 ? 0 : Float.parseFloat(param.trim());
	}

	/**
	 * The writer must exist before checkAuthorization writes to it. Cache headers are added before
	 * any check can write output and commit the response.
	 */
	private void _beforeExecute()
			throws Exception
	{
		defineOutput();
		defineCache();
		checkAuthentication();
		checkAuthorization();
		checkManagerUser();
		
	}

	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}

	public void setCheckReportAuthorization(boolean checkReportAuthorization) {
		this.checkReportAuthorization = checkReportAuthorization;
	}

	protected void defineOutput()
			throws Exception
	{
		// The servlet API allows only one of getWriter and getOutputStream per response, so just
		// one is opened. With OUTPUT_STREAM, out is not set here, and doAction writes no load time
		// if it is null.
		switch (outputType) {
			case PRINT_WRITER: if (isInnerPrintWriter)
									{ out = new InnerPrintWriter(response.getWriter());
									} else {
										out = response.getWriter();
									}
								break;
			case OUTPUT_STREAM: outputStream = response.getOutputStream();
								break;
		}
	}

	protected void reloadParentOpener(PrintWriter out, boolean reload){
		out.println("");
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		if (reload) {
			out.println(a.a(""));
		}
		out.println(a.a(""));
		out.println("");
	}

	protected void checkManagerUser()
			throws WFRAccessDenied
	{
		if (requiresManagerUser) {
			checkManager();
		}
	}

	protected abstract void execute()
			throws Exception;

	public HTMLInterface getHtmlInterface() {
		return htmlInterface;
	}

	/**
	 * Always returns a non-null string; a missing parameter becomes an empty string.
	 * Functions.fromISOtoBASE always runs unless Settings.CHARSET matches a fixed name, in which
	 * case a request flag can turn it off.
	 */
	protected String getParameter(String parameterName) {
		String value = request.getParameter(parameterName);
		boolean notEncoding = Functions.stringToBoolean(request.getParameter(a.a("")));
		if (Settings.CHARSET.equalsIgnoreCase("")) {
			if (!notEncoding) {
				value = Functions.fromISOtoBASE(value);
			}

		} else {
			value = Functions.fromISOtoBASE(value);
		}
		if (value == null) {
			value = "";
		}
		return value;
	}

	public Action(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
		throws Exception
	{
		this(request, response, servletContext, true);
	}

	public void setMethodType(int methodType) {
		this.methodType = methodType;
	}

	public boolean isCacheable() {
		return isCacheable;
	}

	/**
	 * Only a numeric value equal to 1 or 2 changes methodType, e.g. "2" selects GET_METHOD;
	 * anything else leaves it unchanged.
	 */
	protected void searchURLMethodType() {
		String methodTypeParam = getParameter(a.a(""));
		int methodTypeParamInteger;
		if (Functions.isNumeric(methodTypeParam)) {
			methodTypeParamInteger = Integer.parseInt(methodTypeParam.trim());
			if (methodTypeParamInteger == GET_METHOD || methodTypeParamInteger == POST_METHOD ) {
				methodType = methodTypeParamInteger;
			}
		}
	}

	protected void checkAuthentication()
			throws Exception
	{
		if (requiresAuthentication) {
			htmlInterface.checkAccess(true);
		}
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public String getForm() {
		return form;
	}

	public boolean isCheckFormAuthorization() {
		return checkFormAuthorization;
	}

	public void setShowLoadTime(boolean showLoadTime) {
		 this.showLoadTime=showLoadTime;
	}

	protected boolean isPostMethod() {
		return methodType == POST_METHOD;
	}

	public boolean isInnerPrintWriter() {
		return isInnerPrintWriter;
	}

	protected int getIntegerParameter(String paramName) {
		String param = getParameter(paramName);
		// Blank input gives 0 and " 42 " gives 42; text that is not an integer throws
		// NumberFormatException.
		return param == null || param.trim().length() == 0 ? 0 : Integer.parseInt(param.trim());
	}

	public void setForm(String form) {
		this.form = form;
	}

	/**
	 * beforeExecute runs before defineOutput, so a subclass can still change outputType or the
	 * flags there. Timing starts after the checks, so the reported time covers execute alone.
	 * afterExecute is skipped when execute throws.
	 */
	public void doAction()
		throws Exception
	{
		beforeExecute();
		this._beforeExecute();
		long currentTime = 0;
		if (showLoadTime) {
			currentTime = System.currentTimeMillis();
		}
		this.execute();

		if (showLoadTime && this.getOut() != null ) {
			this.getOut().write(a.a("")+(System.currentTimeMillis() - currentTime)+a.a(""));
		}
		this.afterExecute();

	}

	public WFRSystem getSystem() {
		return system;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setCacheable(boolean isCacheable) {
		this.isCacheable = isCacheable;
	}

	protected void beforeExecute()
			throws Exception
	{
	}

	public void setHtmlInterface(HTMLInterface htmlInterface) {
		this.htmlInterface = htmlInterface;
	}



	public void setSession(HttpSession session){
		this.session = session;
	}
	/**
	 * Filled from request.getSession() in the constructor, which creates a session when none
	 * exists.
	 */
	protected HttpSession session;

	public void setRequiresAuthentication(boolean requiresAuthentication) {
		this.requiresAuthentication = requiresAuthentication;
	}

	protected void checkManager()
			throws WFRAccessDenied
	{
		// Throws instead of returning, so doAction stops before execute.
		if (!htmlInterface.isManager()) {
			throw new WFRAccessDenied(ExceptionMessage.ERROR_LOG_LIKE_MANAGER);
		}
	}

	public void setSystem(WFRSystem system) {
		this.system = system;
	}

	public void setCheckRuleAuthorization(boolean checkRuleAuthorization) {
		this.checkRuleAuthorization = checkRuleAuthorization;
	}

	protected void reloadParentOpener(PrintWriter out){
		reloadParentOpener(out, true);
	}

	/**
	 * True when methodType is GET_METHOD or a request parameter parses as true under
	 * Boolean.parseBoolean, e.g. "TRUE". A POST can therefore still be treated as GET.
	 */
	protected boolean isGetMethod() {
		boolean useGetMethod = false;
		if (getParameter(a.a("")) != null ){
			useGetMethod = Boolean.parseBoolean(getParameter(a.a("")));
		}
		return methodType == GET_METHOD || useGetMethod;

	}

	public boolean isRequiresManagerUser() {
		return requiresManagerUser;
	}

	protected double getDoubleParameter(String paramName) {
		String param = getParameter(paramName);
		// Same blank and trimming rules as getFloatParameter, parsed as a double.
		return param == null || param.trim().length() == 0 ? 0 : Double.parseDouble(param.trim());
	}
}
