package wfr.sys.HTMLInterface;

import java.io.Serializable;

/**
 * Os atalhos (WFRShortcut) da sessão de um usuário, criados ao entrar no sistema.
 */
public class HTMLShortcut implements Serializable {

	private static final long serialVersionUID = 1L;

	private HTMLInterface htmli;

	public HTMLShortcut(HTMLInterface htmli) {
		this.htmli = htmli;
	}
}
