package wfr.web;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.exceptions.WFRUserNotLogged;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;

/**
 * Trata o erro de uma ação das páginas: quem não entrou no sistema vai à página de entrada; os
 * outros erros são registrados e mostrados na página.
 */
public class Controller {

	private static final Logger logger = Logger.getLogger(Controller.class);

	private Controller() {
	}

	/**
	 * @param action a ação que falhou, ou null se ela não chegou a ser criada
	 */
	public static void handleException(HttpServletRequest request, HttpServletResponse response, Action action,
			Exception exception) throws Exception {
		HTMLInterface htmli = action != null ? action.getHtmlInterface() : null;
		Resources resources = htmli != null ? htmli.getResources() : Resources.getInstance(request);
		PrintWriter out = action != null && action.getOut() != null ? action.getOut() : response.getWriter();

		if (exception instanceof WFRUserNotLogged && htmli != null) {
			htmli.designLogon(out, request, (WFRUserNotLogged) exception, resources);
			return;
		}

		logger.error(htmli != null ? htmli.getUser() : "", htmli != null && htmli.getSystem() != null
				? htmli.getSystem().getCode() : "", exception.getMessage(), exception);
		Functions.formatFinalException(exception, out, response, resources);
	}
}
