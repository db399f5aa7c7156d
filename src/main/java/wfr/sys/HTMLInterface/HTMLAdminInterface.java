package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRUserNotLogged;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Resources;
import wfr.util.WFRConfig;

/**
 * A sessão das páginas de administração do ambiente: o administrador entra com o usuário e a senha
 * do arquivo de administração (WFRConfig.admin(), grupo ADMIN, itens USER e PASSWORD).
 */
public class HTMLAdminInterface implements Serializable {

	private static final long serialVersionUID = 1L;
	static final String ADMIN_GROUP = "ADMIN";
	static final String USER_KEY = "USER";
	static final String PASSWORD_KEY = "PASSWORD";

	private Resources resources;
	private String user = "";

	public HTMLAdminInterface(Resources resources) {
		this.resources = resources;
	}

	/** Entra como administrador; com usuário ou senha que não conferem, a sessão fica sem usuário. */
	public void logon(String user, String password) throws WFRUserNotLogged {
		Config admin = WFRConfig.admin();
		String adminUser = admin.get(ADMIN_GROUP, USER_KEY);
		String adminPassword = admin.get(ADMIN_GROUP, PASSWORD_KEY);
		this.user = "";
		if (adminUser == null || adminUser.length() == 0 || !adminUser.equals(user) || adminPassword == null
				|| !adminPassword.equals(password)) {
			throw new WFRUserNotLogged(ExceptionMessage.ERROR_DENIED_ACCESS, user, password);
		}
		this.user = user;
	}

	public void logoff() {
		this.user = "";
	}

	public boolean isLogged() {
		return user.length() > 0;
	}

	/** Falha com WFRUserNotLogged enquanto o administrador não entrou. */
	public void checkJSPAccess(Writer out) throws WFRUserNotLogged {
		if (!isLogged()) {
			throw new WFRUserNotLogged(ExceptionMessage.LABEL_EMPTY_STRING);
		}
	}

	/** Mostra o motivo de o administrador não ter entrado. */
	public void designLogon(PrintWriter out, String user, WFRUserNotLogged e) {
		out.println(Functions.getInteractionErrorMessage(e, resources));
	}
}
