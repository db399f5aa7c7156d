package wfr.rules;

/**
 * Onde roda a regra associada a um evento de formulário: JS, no navegador.
 */
public enum WFRAvailableRuleType {
	JS
}
