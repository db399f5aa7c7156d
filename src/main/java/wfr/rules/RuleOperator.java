package wfr.rules;

/**
 * Operador de uma expressão SQL de regra: um operador entre os parâmetros
 * (como +) ou uma função que os recebe.
 */
public class RuleOperator {

	private String operator;
	private boolean function;

	public RuleOperator(String operator, boolean function) {
		this.operator = operator;
		this.function = function;
	}

	public boolean isFunction() {
		return function;
	}

	@Override
	public String toString() {
		return operator;
	}
}
