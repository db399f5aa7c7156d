package wfr.rules;

import java.util.ArrayList;
import java.util.List;

/**
 * Tipos dos parâmetros de entrada de uma regra, na ordem, e o tipo do seu retorno.
 */
public class WFRRuleMetaData {

	private List<WFRRuleType> inputTypes = new ArrayList<WFRRuleType>();
	private WFRRuleType returnType = WFRRuleType.NULL;

	public void add(String type) {
		inputTypes.add(WFRRuleType.get(type));
	}

	public WFRRuleType get(int index) {
		return inputTypes.get(index);
	}

	public void setReturnType(String type) {
		returnType = WFRRuleType.get(type);
	}
}
