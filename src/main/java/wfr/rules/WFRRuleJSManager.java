/*
 * Builds and names the client-side JavaScript for one form's rules. When the system manager
 * reports distinct per-form JS support, process runs the dependency rule for the form's code,
 * collects the dependent rules, and compiles each new or changed rule into a function. It caches
 * those functions by code and by name and writes them into one script under the jsRule folder of
 * the config directory. Otherwise it takes the system-wide script name. getJsName then chooses
 * which script name a page loads: a session-specific one in debug mode, a reduced one for dynamic
 * import, or the stored one.
 */
package wfr.rules;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.a;

import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.WFRFormData;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Cuida de compilar as Rules, gerar o JS para ela, e gerenciar quando a rule for chamada
 * Utiliza o JSCompiler para compila a rule.
 *
 */
public class WFRRuleJSManager {

	/**
	 * Script path relative to the config directory, set only by process; it stays null until then,
	 * which hasJsFile reports.
	 */
	private String jsName;
	/**
	 * Rules already compiled by this instance, keyed by code; generateFunction compares against it
	 * so that repeated calls to process recompile only rules whose hash changed.
	 */
	private Map<Long,Rule> rulesMapByCodigo;
	private Map<String,Rule> rulesMapByNome = new HashMap<String, Rule>();
	private WFRSystem sys;
	private WFRForm form;
	private static final String FILE_DIR = "jsRule";
	public static final String RULE_DEP_NAME = "WFR - Gerar dependências";
	private static Logger logger = Logger.getLogger(WFRRuleJSManager.class);
	private WFRRuleJSCompiler ruleJSCompiler;
	/**
	 * Cleared after the first debug-mode call to getJsName, so the rules are reprocessed only once
	 * per instance.
	 */
	private boolean firstGetJsName = true;

	/**
	 * Concatenates the function text of every cached rule in the map's iteration order, which a
	 * HashMap does not fix.
	 */
	private String getJsFunctions(Map<Long,Rule> rulesMapByCodigo) {
		StringBuilder functions = new StringBuilder();
		for (Iterator<Rule> iterator = rulesMapByCodigo.values().iterator(); iterator.hasNext();) {
			Rule rule = iterator.next();
			String js = rule.getFunction();
			functions.append(js);
		}

		return functions.toString();
	}

	/**
	 * Uses the renderer kept as an attribute of the current request, which may be null.
	 */
	public String getJsName() {
		return getJsName((HTMLInterface) HTMLInterface.CURRENT_REQUEST.get().getAttribute(a.a("")));
	}

	public void process(DBConnection connection) throws Exception {

		if (sys.getJSManager().distinctJSSupport()) {
			try {
				// The rule client writes into a StringWriter that is never read, so any output of
				// the dependency rule is discarded.
				WFRRuleClient ruleClient = new WFRRuleClient(sys, null, new PrintWriter(new StringWriter()));
				WFRRuleManager baseManager = sys.getRuleManager();

				// The dependency rule runs on the form code inside its own committed transaction,
				// so its data is stored before WFRRuleJSDependence reads it; any failure in this
				// block rolls back and is only logged.
				WFRRule ruleDependecy = baseManager.getRuleClass(RULE_DEP_NAME, ruleClient, connection, new WFRFormData(), false);
				connection.startTransaction();
				ruleDependecy.start(new Variant(Integer.valueOf(form.getCode())));
				connection.commitTransaction();

				WFRRuleJSDependence dependents = new WFRRuleJSDependence(sys, form.getCode());

				dependents.process(connection);

				// With a zero hash nothing is compiled or written, and jsName keeps its previous
				// value.
				if (dependents.getHash() != 0) {
					String jsGlobalFunctionsName = "jsRule" + File.separator +  dependents.getJSFileName();

					File globalJsFunctionsFie = new File(WFRConfig.dir() + File.separator + jsGlobalFunctionsName);

					List<Rule> rules = dependents.getJSRules(connection);

					StringBuilder script = new StringBuilder();
					script.append(a.a(""));
					script.append("\n");

					for (Iterator<Rule> iterator = rules.iterator(); iterator.hasNext();) {
						Rule rule = iterator.next();
						// Only rules that are new or whose hash differs from the cached copy are
						// compiled again.
						boolean toAdd = generateFunction(rule, rulesMapByCodigo);

						if (toAdd) {
							String js = ruleJSCompiler.getJsFunction(rule);
							// A fixed text inside the compiled function is replaced with the
							// rule's name before caching.
							js = js.replace(a.a(""), rule.getNome());

							rule.setFunction(js);
							rulesMapByCodigo.put(rule.getCodigo(), rule);
							rulesMapByNome.put(rule.getNome(), rule);
						}

					}

					// Every cached function goes into the script, not only the ones compiled in
					// this call.
					String functions = getJsFunctions(rulesMapByCodigo);
					script.append(functions);

					script.append(a.a(""));

					logger.info("SYSTEM", sys.getCode(), a.a(""));
					// Normalizes Windows separators so the stored name uses forward slashes on
					// every platform.
					this.jsName = jsGlobalFunctionsName.replace('\\', '/'); // muda de \ para /
					// An existing file is left untouched, even when rules were recompiled in this
					// call.
					if (!globalJsFunctionsFie.exists()) {
						saveFile(script.toString(), this.jsName);
					}
				}


			} catch (Exception e) {
				connection.rollbackTransaction();
				logger.error("SYSTEM", sys.getCode(), e.getMessage(), e);
			}
		} else {
			this.jsName = sys.getJSManager().getJsName();
		}

	}

	/**
	 * Returns true when the rule's code is absent, and then stores the rule, or when the stored
	 * hash differs. Example: the map holds code 5 with hash "abc"; rule 5 with "abd" gives true,
	 * while "abc" gives false.
	 */
	private boolean generateFunction(Rule rule, Map<Long,Rule> map) {
		boolean generated = false;
		Rule original = null;

		original = map.get(rule.getCodigo());

		if (original == null) {
			map.put(rule.getCodigo(), rule);
			generated = true;

		} else if (!original.getHash().equals(rule.getHash())) {
			generated = true;
		}

		return generated;
	}

	public String getJsName(HTMLInterface renderer) {

		if (this.sys.isReloadable()) {
			// The debug manager is looked up by the session id of the current request.
			DebugManager debugManager = DebugManager.getDebugManager(HTMLInterface.CURRENT_REQUEST.get().getSession().getId(), sys);
			if (debugManager.isActive()) {
				// Se o primeiro a dar refresh num systema com debug habilitado na sessão
				// Sera necessario recompilar todas as rules
				if (firstGetJsName) {
					// Without a renderer there is no connection to recompile with, but the flag is
					// still cleared.
					if (renderer != null) {
						try {
							sys.getJSManager().processRules(renderer.getData().connection());
						} catch (Exception e) {
							logger.error(renderer.getUser(), sys.getCode(), e);
						}
					}
					firstGetJsName = false;
				}
				// Inserts the debug session id into the stored name, so each debugging session
				// loads its own script.
				String jsName = this.jsName.replace(a.a(""), a.a("") + debugManager.getSessionID() + a.a(""));
				return jsName;
			}
		}

		if (renderer != null) {
			// Se nao executado em development Mode E se bit de dinamic load ligado
			if (!renderer.isDevelopmentMode() && sys.isDynamicallyImportJSRule()) {
				// Outside development mode with dynamic import on, pages load the system's reduced
				// script instead of the per-form one.
				return sys.getJSManager().getReducedJsName();
			} else {
				return jsName;
			}
		}

		return jsName;
	}

	/**
	 * Creates the jsRule folder if needed and writes the text in Settings.CHARSET; fileName is
	 * relative to the config directory and already includes that folder.
	 */
	private void saveFile(String str, String fileName) throws IOException {
		// Salva o script no arquivo
		File dir = null;
		dir = new File(WFRConfig.dir() + File.separator + FILE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Functions.saveBytesToFile(str.getBytes(Settings.CHARSET), WFRConfig.dir() + File.separator + fileName);

	}

	public boolean hasJsFile() {
		return jsName != null;
	}

	public String getRulesFunctionsName() {
		return sys.getFlowMethodsManager().getRulesFunctionsName();
	}

	/**
	 * Only sets up state; jsName stays null until process runs.
	 */
	public WFRRuleJSManager(WFRSystem sys, WFRForm form) throws Exception {
		this.rulesMapByCodigo = new HashMap<Long,Rule>();
		this.sys = sys;
		this.form = form;
		this.ruleJSCompiler = new WFRRuleJSCompiler(sys);
		
	}

	public boolean isJSRule(String ruleName) throws Exception {
		return sys.getJSManager().isJSRule(ruleName);
	}
}
