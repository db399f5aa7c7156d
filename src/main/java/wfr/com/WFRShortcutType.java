package wfr.com;

/**
 * Tipo de um atalho: o que ele abre. A função é a do cliente que o link chama.
 */
public enum WFRShortcutType {
	FORM("openForm"),
	REPORT("openReport");

	private final String function;

	private WFRShortcutType(String function) {
		this.function = function;
	}

	public String getFunction() {
		return function;
	}
}
