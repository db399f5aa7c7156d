package wfr.sys.HTMLInterface;

/**
 * Modo de acesso de uma sessão às páginas: o normal, o de desenvolvimento (depuração e tempos) e o
 * de definição de permissões, em que tudo aparece habilitado.
 */
public enum AccessType {
	NORMAL,
	DEVELOPMENT,
	PERMISSION
}
