package wfr.sys.HTMLInterface;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import unnamed.a;

import wfr.com.ComponentInterface;
import wfr.com.WFRAction;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.rules.RulesFunctions;
import wfr.rules.WFRAvailableRuleType;
import wfr.sys.WFRData;
import wfr.util.Functions;

/**
 * As ações de um sistema, formulário ou componente, por evento, como comandos da página: cada
 * ação de regra vira a chamada que a executa, com o sistema, o formulário, a regra, o modo de
 * execução e os parâmetros da ação.
 */
public class HTMLAction implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final int DEFAULT_EXECUTE_RULE_TYPE = 0;

	private WFRData data;
	private WFRSystem sys;
	private ComponentInterface source;
	private ResultSet rs;
	private HTMLElement element;
	private int executeRuleType = DEFAULT_EXECUTE_RULE_TYPE;

	public HTMLAction(WFRData data, WFRSystem sys, ComponentInterface source, ResultSet rs, HTMLElement element) {
		this.data = data;
		this.sys = sys;
		this.source = source;
		this.rs = rs;
		this.element = element;
	}

	public void setExecuteRuleType(int executeRuleType) {
		this.executeRuleType = executeRuleType;
	}

	public void setExecuteRuleTypeAsDefault() {
		this.executeRuleType = DEFAULT_EXECUTE_RULE_TYPE;
	}

	/** Os comandos das ações de regra do evento. */
	public List<String> getAction(String event) throws Exception {
		return getAction(event, null);
	}

	/** Os comandos das ações de regra do evento que rodam onde o tipo informado indica (null: todas). */
	public List<String> getAction(String event, WFRAvailableRuleType type) throws Exception {
		List<String> commands = new ArrayList<String>();
		List<WFRAction> actions = source == null ? null : source.getActions(event);
		if (actions != null) {
			for (WFRAction action : actions) {
				if (action.isRule() && (type == null || isJS(action))) {
					commands.add(getCommand(action));
				}
			}
		}
		return commands;
	}

	public boolean hasRuleAction() {
		if (source != null && source.getAllActions() != null) {
			for (List<WFRAction> actions : source.getAllActions().values()) {
				for (WFRAction action : actions) {
					if (action.isRule()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean isJS(WFRAction action) throws Exception {
		String jsParameter = action.getParam(a.a(""));
		if (jsParameter != null && jsParameter.length() > 0) {
			return jsParameter.equals("");
		}
		WFRForm form = source.getForm();
		return form != null && form.getRuleJSManager().isJSRule(action.getParam(a.a("")));
	}

	private String getCommand(WFRAction action) {
		WFRForm form = source.getForm();
		StringBuilder params = new StringBuilder();
		List<String> list = Functions.stringToList(action.getParam(a.a("")), "\n", a.a(""));
		for (String param : list) {
			if (params.length() > 0) {
				params.append(',');
			}
			params.append('"').append(Functions.stringToJs(param)).append('"');
		}
		return a.a("") + sys.getCode() + a.a("") + (form != null ? form.getCode() : "") + a.a("")
				+ RulesFunctions.reduceVariable(action.getParam(a.a("")), false) + a.a("") + executeRuleType
				+ a.a("") + params + a.a("");
	}
}
