package wfr.rules;

import java.util.ArrayList;
import java.util.List;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;

/**
 * Regras de cliente de que um formulário depende. Um sistema compilado não tem
 * regras de cliente definidas no banco: a lista é vazia e o hash é zero.
 */
public class WFRRuleJSDependence {

	private WFRSystem sys;
	private int formCode;
	private List<Rule> rules = new ArrayList<Rule>();

	public WFRRuleJSDependence(WFRSystem sys, int formCode) {
		this.sys = sys;
		this.formCode = formCode;
	}

	public void process(DBConnection connection) throws Exception {
		rules.clear();
	}

	public int getHash() {
		return rules.isEmpty() ? 0 : Math.abs(rules.hashCode());
	}

	public String getJSFileName() {
		return sys.getCode().toLowerCase() + "_" + formCode + "_" + getHash() + ".js";
	}

	public List<Rule> getJSRules(DBConnection connection) throws Exception {
		return rules;
	}
}
