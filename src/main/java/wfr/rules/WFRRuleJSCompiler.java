package wfr.rules;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRCompileException;

/**
 * Compila o fluxo de uma regra de cliente em uma função JavaScript. Um sistema
 * compilado já traz as suas regras de cliente geradas; este runtime não compila
 * fluxos definidos no banco: getJsFunction é um substituto simples (ver README),
 * que recusa com WFRCompileException.
 */
public class WFRRuleJSCompiler {

	private WFRSystem sys;
	private boolean debugMode;

	public WFRRuleJSCompiler(WFRSystem sys) {
		this.sys = sys;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public String getJsFunction(Rule rule) throws Exception {
		throw new WFRCompileException(ExceptionMessage.ERROR_COMPILE_FAIL, rule.getNomeOriginal());
	}
}
