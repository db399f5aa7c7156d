package wfr.rules;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Element;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRCompileException;
import wfr.sys.WFRFormData;

/**
 * Entrega as regras de um sistema pelo nome e guarda as que estão em execução.
 * A regra de nome "Cadastro de Aposta - Antes de Inserir" é a classe compilada
 * CadastroDeApostaAntesDeInserir do pacote rules do sistema.
 * create, createFromXML e getRuleDefinition são substitutos simples (ver README):
 * este runtime não tem compilador de fluxos em tempo de execução, e eles recusam
 * com WFRCompileException.
 */
public class WFRRuleManager {

	private static final String RULES_PACKAGE = "wfr.com.systems.system_%s.rules.";

	private WFRSystem sys;
	private Map<String, Class<?>> classes = new ConcurrentHashMap<String, Class<?>>();
	private List<WFRRule> runningRules = Collections.synchronizedList(new ArrayList<WFRRule>());

	public WFRRuleManager(WFRSystem sys) {
		this.sys = sys;
	}

	public WFRSystem getSys() {
		return sys;
	}

	/**
	 * Nome da classe de uma regra: sem acentos, cada palavra com a inicial
	 * maiúscula e as outras letras minúsculas, sem espaços nem pontuação.
	 */
	public static String getRuleClassName(String ruleName) {
		String plain = Normalizer.normalize(ruleName, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		StringBuilder className = new StringBuilder();
		for (String word : plain.split("[^A-Za-z0-9]+")) {
			if (word.length() > 0) {
				className.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase());
			}
		}
		return className.toString();
	}

	/**
	 * Classe compilada da regra, ou null se o sistema não a tem. As regras de um
	 * sistema compilado estão no class path da aplicação.
	 */
	public Class<?> getRuleClass(String ruleName) {
		Class<?> ruleClass = classes.get(ruleName);
		if (ruleClass == null) {
			try {
				ruleClass = Class.forName(String.format(RULES_PACKAGE, sys.getCode().toLowerCase())
						+ getRuleClassName(ruleName));
			} catch (ClassNotFoundException e) {
				return null;
			}
			if (!WFRRule.class.isAssignableFrom(ruleClass)) {
				return null;
			}
			classes.put(ruleName, ruleClass);
		}
		return ruleClass;
	}

	/**
	 * Nova instância da regra, ligada ao gerente, à conexão, ao cliente e aos
	 * dados do formulário; null se o sistema não tem a regra.
	 */
	public WFRRule getRuleInstance(String ruleName, DBConnection connection, WFRRuleClient client, WFRFormData fields)
			throws Exception {
		Class<?> ruleClass = getRuleClass(ruleName);
		if (ruleClass == null) {
			return null;
		}
		Constructor<?> constructor = ruleClass.getConstructor(WFRRuleManager.class, DBConnection.class,
				WFRRuleClient.class, WFRFormData.class);
		try {
			return (WFRRule) constructor.newInstance(this, connection, client, fields);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw e;
		}
	}

	public WFRRule getRuleClass(String ruleName, WFRRuleClient client, DBConnection connection, WFRFormData fields,
			boolean developmentMode) throws Exception {
		WFRRule rule = getRuleInstance(ruleName, connection, client, fields);
		if (rule == null) {
			throw new WFRCompileException(ExceptionMessage.ERROR_COMPILE_FAIL, ruleName);
		}
		rule.setDevelopmentMode(developmentMode);
		return rule;
	}

	/**
	 * Os fluxos definidos em XML ou no banco só rodam compilados: este sistema
	 * não tem compilador de fluxos em tempo de execução.
	 */
	public void createFromXML(DBConnection connection, Element root) throws Exception {
		createFromXML(connection, root, "");
	}

	public void createFromXML(DBConnection connection, Element root, String sessionID) throws Exception {
		throw new WFRCompileException(ExceptionMessage.ERROR_COMPILE_FAIL, root.getName() + sessionID);
	}

	public void create(DBConnection connection, String code, String sessionID, boolean b1, boolean b2,
			boolean debugActive, boolean profileActive, boolean b3) throws Exception {
		throw new WFRCompileException(ExceptionMessage.ERROR_COMPILE_FAIL, code + sessionID);
	}

	public Rule getRuleDefinition(DBConnection connection, String ruleName) throws Exception {
		throw new WFRCompileException(ExceptionMessage.ERROR_COMPILE_FAIL, ruleName);
	}

	public void addRunningRule(WFRRule rule) {
		synchronized (runningRules) {
			if (!runningRules.contains(rule)) {
				runningRules.add(rule);
			}
		}
	}

	public void removeRunningRule(WFRRule rule) {
		runningRules.remove(rule);
	}

	public Object[] getRunningRules() {
		return runningRules.toArray();
	}

	public WFRRule getRunningRule(int rid) {
		for (Object object : getRunningRules()) {
			WFRRule rule = (WFRRule) object;
			if (rule.getRID() == rid) {
				return rule;
			}
		}
		return null;
	}
}
