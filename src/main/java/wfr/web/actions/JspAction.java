package wfr.web.actions;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import wfr.web.Action;

/**
 * A ação de uma página JSP (JSPControllerTag): faz as verificações de Action (sessão, entrada,
 * autorização, gerente) e deixa o desenho à página, que acha a HTMLInterface da sessão nos
 * atributos da requisição.
 */
public class JspAction extends Action {

	private static final long serialVersionUID = 1L;

	public JspAction(HttpServletRequest request, HttpServletResponse response, ServletContext context)
			throws Exception {
		super(request, response, context);
	}

	@Override
	protected void execute() throws Exception {
	}
}
