package wfr.rules;

import java.text.Normalizer;

/**
 * Tipos de valor de uma regra. Cada tipo tem o nome que os fluxos usam
 * (tipo de parâmetro, de retorno e de variável).
 */
public enum WFRRuleType {

	STRING("Letras"),
	LONG("Inteiro"),
	DOUBLE("Fracionado"),
	BOOLEAN("Lógico"),
	DATE("Data"),
	RESULTSET("Tabela"),
	OBJECT("Variante"),
	NULL("Nulo");

	private final String flowName;

	private WFRRuleType(String flowName) {
		this.flowName = flowName;
	}

	public String getFlowName() {
		return flowName;
	}

	/**
	 * Tipo pelo nome do fluxo (ou pelo nome da constante). Um nome que não é de
	 * um tipo simples (Formulário, Componente...) é tratado como Variante.
	 */
	public static WFRRuleType get(String name) {
		if (name != null) {
			String key = plain(name);
			for (WFRRuleType type : values()) {
				if (plain(type.flowName).equals(key) || type.name().equalsIgnoreCase(key)) {
					return type;
				}
			}
		}
		return OBJECT;
	}

	private static String plain(String value) {
		return Normalizer.normalize(value.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}
}
