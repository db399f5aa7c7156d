/*
 * Compiles a system's client-side rules into JavaScript files and tracks their names. processRules
 * probes whether per-form JS is supported, loads the rule names that isJSRule checks, and, when
 * per-form JS is not used, calls compileRules. For reloadable systems, compileRules compares a
 * hash of all client rule hashes with the stored one and, on a change or in debug mode, calls
 * generateJSRules. That method parses each rule's XML, compiles it with WFRRuleJSCompiler and
 * appends the functions to the main script in batches of twenty, optionally writing per-rule files
 * and a loader script. The static processI18NJs fills a shared map of generated language scripts,
 * read by getI18NJs.
 */
package wfr.rules;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

/**
 * Cuida de compilar todas as Rules, gerar o JS para elas, e gerenciar quando
 * alguma rule for chamada Utiliza o JSCompiler para compila a rule.
 *
 */
public class WFRRuleJSSystemManager {

	/**
	 * Main script path relative to the config directory, built from the lowercased system code in
	 * the constructor.
	 */
	private String jsName;
	private WFRSystem sys;
	private WFRRuleJSCompiler ruleJSCompiler;
	/**
	 * For reloadable systems it comes from getJSRulesHash; otherwise it is hashed from the
	 * existing script file at construction. It is appended to both script names.
	 */
	private String hash;
	private static Logger logger = Logger.getLogger(WFRRuleJSSystemManager.class);
	/**
	 * Static, so it is shared by every instance; processI18NJs fills it and getI18NJs reads it.
	 */
	private static Map<String, String> i18nMap = new HashMap<String, String>();
	private static final Pattern JS_PATTERN = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE);
	/**
	 * Bound as the single query parameter to select client rules in both rule queries.
	 */
	public static final int CLIENT_RULE = 1;

	public static final String FILE_NAME = "";

	/**
	 * Original and reduced rule names. processRules replaces the whole list, and isJSRule consults
	 * it only for reloadable systems.
	 */
	private List<String> rules = new ArrayList<String>();

	public static final String FILE_DIR = "";

	public static final String FILE_REDUCED_NAME = "";

	private String reducedJsName;
	/**
	 * Set by processRules; it is false until then and after any failure of the probe queries.
	 */
	private boolean distinctJS = false;

	/**
	 * Returns jsName unchanged unless debug is on. With dontResolveStarSession true, the session
	 * id is inserted into jsName; otherwise a new name is built from the session id alone and
	 * jsName is ignored.
	 */
	private String resolveDebugJsName(String jsName, boolean debugEnabled, String sessionId,
			boolean dontResolveStarSession) {
		if (debugEnabled) {
			String newJsName = dontResolveStarSession
					? jsName.replace(a.a(""), a.a("") + sessionId + a.a(""))
					: a.a("") + sessionId;
					return newJsName;
		} else {
			return jsName;
		}

	}

	/**
	 * For a non-reloadable system, a name counts as a JS rule exactly when the rule manager has no
	 * compiled class for it.
	 */
	public boolean isJSRule(String ruleName) {
		boolean isJSRule = false;
		if (this.sys.isReloadable()) {
			isJSRule = this.rules.contains(ruleName);
		} else {
			isJSRule = sys.getRuleManager().getRuleClass(ruleName) == null;
		}

		return isJSRule;

	}

	/**
	 * Always uses the form that inserts the session id into the given name.
	 */
	private String resolveDebugJsName(String jsName, boolean debugEnabled, String sessionId) {
		return resolveDebugJsName(jsName, debugEnabled, sessionId, true);
	}

	/**
	 * Ensures the per-system folder under FILE_DIR exists, then writes fileName relative to the
	 * config directory, replacing its content.
	 */
	private void saveFile(String str, String fileName) throws IOException {
		// Salva o script no arquivo
		File dir = null;
		dir = new File(WFRConfig.dir() + File.separator + FILE_DIR + File.separator + a.a("")
							+ sys.getCode().toLowerCase());
		if (!dir.exists()) {
			dir.mkdirs();
		}

		Functions.saveBytesToFile(str.getBytes(Settings.CHARSET), WFRConfig.dir() + File.separator + fileName);

	}

	/**
	 * Adds the hash only when it is non-empty, so the same rules keep the same name.
	 */
	public String getReducedJsName() {
		String reducedJsName = this.reducedJsName;
		if (this.hash != null && hash.length() > 0)
			reducedJsName += a.a("") + hash;
		return reducedJsName;
	}

	/**
	 * Reads the template once. For each matching properties file with at least one entry, it
	 * builds expression text from the keys JS_PATTERN matches, inserts it into the template and
	 * writes one script per file.
	 */
	public static void processI18NJs() throws Exception {
		File fileDir = new File(Functions.classFolder() + File.separator + a.a(""));
		File[] files = fileDir.listFiles();
		if (fileDir != null && fileDir.exists() && fileDir.isDirectory()) {
			String pathToSave = WFRConfig.dir() + File.separator + a.a("");
			File template = new File(WFRConfig.dir() + File.separator + a.a(""));
			if (template.exists()) {
				// ler arquivo
				StringBuilder jsRes = new StringBuilder();
				BufferedReader reader = new BufferedReader(new FileReader(template));
				// Newlines are added only between lines, so the template text has no trailing
				// newline.
				while (reader.ready()) {
					jsRes.append(reader.readLine());
					if (reader.ready())
						jsRes.append("\n");
				}
				files = fileDir.listFiles();
				for (File file : files) {
					if (file.getName().endsWith(a.a(""))) {
						InputStream in = new FileInputStream(file);
						Properties prop = new Properties();
						prop.load(in);
						if (prop.size() > 0) {
							String name = file.getName().replace(a.a(""), "");
							name = name.replace(a.a(""), "");
							StringBuilder expressions = new StringBuilder();
							expressions.append(a.a("") + name + a.a(""));

							Enumeration<?> keys = prop.keys();
							while (keys.hasMoreElements()) {
								String key = (String) keys.nextElement();
								Matcher m = JS_PATTERN.matcher(key);
								if (m.find()) {

									// The pattern's first group is the key; the value is escaped
									// as a JS string before a further fixed replacement.
									String expressionKey = m.group(1);

									String ce = prop.getProperty(key);

									String expressionValue = Functions.stringToJs(ce);
									expressionValue = expressionValue.replace(a.a(""), a.a(""));

									expressions.append(a.a("")).append(expressionKey).append(a.a("")).append(expressionValue)
											.append(a.a(""));

								}
							}

							String jsProcessed = jsRes.toString().replace(a.a(""), expressions.toString());
							File final_ = new File(pathToSave + File.separator + name + a.a(""));
							final_.getParentFile().mkdirs();

							// Stores a name ending in the absolute hashCode of the generated text,
							// so changed translations produce a different value.
							i18nMap.put(name,
									a.a("") + name + a.a("")
											+ a.a("") + Math.abs(jsProcessed.hashCode()));
							Functions.saveBytesToFile(jsProcessed.getBytes(Settings.CHARSET), final_);
						}

					}

				}
			}

		}
	}

	/**
	 * Returns null for a name processI18NJs has not recorded.
	 */
	public static String getI18NJs(String property) {
		return i18nMap.get(property);
	}

	/**
	 * Text appended after each rule's function in the main script, built around the rule's reduced
	 * name.
	 */
	private String getRuleRunScript(Rule r) {
		StringBuilder script = new StringBuilder();
		script.append(a.a("")).append(r.getNome())
				.append(a.a(""));
		script.append("  ").append(a.a("")).append(r.getNome()).append(a.a(""));

		script.append("  ").append(a.a(""));
		script.append(a.a(""));
		return script.toString();
	}

	public void compileRules(DBConnection fr) throws Exception {

		// Non-reloadable systems skip compilation and keep the hash computed in the constructor.
		if (this.sys.isReloadable()) {
			try {

				DebugManager debugManager = DebugManager.getDebugManager(HTMLInterface.CURRENT_REQUEST.get().getSession().getId(), sys);
				boolean debugEnabled = debugManager.isActive();
				String hash = getJSRulesHash(fr);
				// Regenerates when the rules' combined hash changed, or always while debugging
				// because the debug script name is per session. Errors are logged and rethrown.
				if (!hash.equals(this.hash) || debugEnabled) {
					this.hash = hash;
					ruleJSCompiler.setDebugMode(debugEnabled);
					generateJSRules(fr);
				}
			} catch (Exception e) {
				logger.error("", sys.getCode(), e.getMessage(), e);
				throw e;
			}
		}
		return;
	}

	/**
	 * Builds the main and reduced script names from the lowercased system code; only
	 * non-reloadable systems get their hash here.
	 */
	public WFRRuleJSSystemManager(WFRSystem sys) throws Exception {
		this.sys = sys;
		this.ruleJSCompiler = new WFRRuleJSCompiler(sys);
		this.jsName = a.a("") + sys.getCode().toLowerCase() + a.a("") + FILE_NAME + a.a("");

		this.reducedJsName = a.a("") + sys.getCode().toLowerCase() + a.a("") + FILE_REDUCED_NAME
				+ a.a("");

		if (!sys.isReloadable()) {
			this.hash = Functions.hashCode(WFRConfig.dir() + File.separator + this.jsName);
		}
	}

	public boolean distinctJSSupport() {
		return this.distinctJS;
	}

	private void generateJSRules(DBConnection frc) throws Exception {
		ResultSet rs = null;
		PreparedStatement ps = null;
		String ruleName = "";
		DebugManager debugManager = DebugManager.getDebugManager(HTMLInterface.CURRENT_REQUEST.get().getSession().getId(), sys);
		boolean debugEnabled = debugManager.isActive();
		String reduceRuleScriptName = a.a("") + sys.getCode().toLowerCase();
		String defaultDyScriptPath = WFRConfig.dir() + a.a("") + reduceRuleScriptName;
		// In debug mode both names carry the session id, so one session's files are kept apart
		// from the shared ones.
		String j = resolveDebugJsName(jsName, debugEnabled, debugManager.getSessionID());
		String reduceJsName = resolveDebugJsName(reducedJsName, debugEnabled, debugManager.getSessionID());
		StringBuilder dynamicScript = new StringBuilder();
		try {
			logger.info("", sys.getCode(),
					a.a(""));

			// Overwrites the main script with its opening text; every later batch is appended to
			// it.
			saveFile(a.a(""), j);

			// The loader script is built only with dynamic import on and debug off, the same
			// condition that governs per-rule files and the final save.
			if (sys.isDynamicallyImportJSRule() && !debugEnabled) {
				// nome do systema e hash do system
				dynamicScript.append(a.a(""));
				dynamicScript.append(a.a("")).append(Functions.stringToJs(reduceRuleScriptName)).append(a.a(""));
				dynamicScript.append(a.a("")).append(hash).append(a.a(""));
				dynamicScript.append(a.a(""));
			}
			StringBuilder sql = new StringBuilder();
			sql.append(a.a(""));
			sql.append(a.a(""));

			sql.append(a.a(""));
			ps = frc.getPreparedStatement(sql.toString());
			ps.setInt(1, CLIENT_RULE);
			rs = ps.executeQuery();
			StringBuilder jsBuffer = new StringBuilder();
			int count = 0;
			boolean hasNext = rs.next();
			while (hasNext) {
				Rule rule = new Rule();
				rule.setCodigo(rs.getLong(a.a("")));
				rule.setHash(rs.getString(a.a("")));

				ruleName = rs.getString(a.a(""));
				rule.setNome(RulesFunctions.reduceVariable(ruleName));
				rule.setNomeOriginal(ruleName);
				rule.setDescricao(rs.getString(a.a("")));

				// ler o xml da rule
				String rootStr = null;
				// The column type decides decoding: binary columns are read as bytes and unzipped
				// when GZip-compressed, otherwise decoded with Settings.CHARSET; other types are
				// read as strings.
				int blobIndex = rs.findColumn(a.a(""));
				boolean compressed = false;

				int colType = rs.getMetaData().getColumnType(blobIndex);

				switch (colType) {
				case Types.BLOB:
				case Types.LONGVARBINARY:
				case Types.BINARY:
				case Types.VARBINARY:
					compressed = true;
					break;
				}

				if (compressed) {
					byte[] data = rs.getBytes(blobIndex);

					if (Functions.isGZipCompressed(data)) {
						rootStr = Functions.uncompressing(data);
					} else {
						rootStr = new String(rs.getBytes(blobIndex), Settings.CHARSET);
					}
				} else {
					rootStr = rs.getString(blobIndex);
				}

				Element root = null;

				// A blank XML column marks the rule with a compressed error instead of failing;
				// the rule is still compiled.
				if (rootStr != null && !rootStr.trim().equals("")) {
					SAXBuilder builder = new SAXBuilder();
					// External general and parameter entities are turned off for the rule XML
					// parser.
					builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					Document doc = builder.build(new ByteArrayInputStream(rootStr.trim().getBytes(Settings.CHARSET)));
					root = doc.getRootElement();
					rule.setRoot(root);
				} else {
					rule.setCompressedError(true);
				}

				// The cursor advances before compiling so the last row is known; that decides the
				// loader separator and the final flush.
				hasNext = rs.next();
				boolean last = !hasNext;

				String function = ruleJSCompiler.getJsFunction(rule);

				if (sys.isDynamicallyImportJSRule() && !debugEnabled) {
					String fileName = defaultDyScriptPath + a.a("") + rule.getNome() + a.a("");
					Functions.saveBytesToFile(
							a.a("") + function.replace(a.a(""), rule.getNome() + a.a(""))
									+ a.a(""),
							fileName);
					dynamicScript.append(a.a("")).append(rule.getNome()).append(a.a(""))
					.append(last ? "" : a.a(""));
				}

				jsBuffer.append(function.replace(a.a(""), rule.getNome())
						+ getRuleRunScript(rule));
				count++;

				// Flushes every twenty rules and on the last one; with 45 rules, writes happen
				// after rules 20, 40 and 45. With no rows the loop never runs.
				if ((count % 20 == 0) || last) {
					appendFile(jsBuffer.toString(), j);
					if (!last) {
						jsBuffer = new StringBuilder();
					} else {
						jsBuffer = null;
					}
				}
			}
		} catch (Exception e) {
			// Wraps any failure with the name of the last rule read.
			throw new WFRException(e, ExceptionMessage.ERROR_BUILDING_CLIENT_RULE, ruleName);
		} finally {
			// Runs even after a failure: the main script always gets its closing text, and the
			// loader script is saved when dynamic import is in use.
			appendFile(a.a(""), j);
			if (sys.isDynamicallyImportJSRule() && !debugEnabled) {
				dynamicScript.append(a.a(""));
				dynamicScript.append(a.a(""));
				saveFile(dynamicScript.toString(), reduceJsName);
			}
			DBConnection.close(ps);
			DBConnection.close(rs);
		}

		return;

	}

	/**
	 * Concatenates the hash column of all client rules in query order and returns the absolute
	 * value of its String.hashCode; with no rows the empty string gives "0".
	 */
	private String getJSRulesHash(DBConnection frc) throws Exception {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(a.a(""));
			sql.append(a.a(""));
			sql.append(a.a(""));
			ps = frc.getPreparedStatement(sql.toString());
			ps.setInt(1, CLIENT_RULE);
			rs = ps.executeQuery();
			StringBuilder hashs = new StringBuilder();
			while (rs.next()) {
				hashs.append(rs.getString(a.a("")));
			}

			return String.valueOf(Math.abs(hashs.toString().hashCode()));
		} catch (Exception e) {
			throw new WFRException(e, ExceptionMessage.ERROR_CATCH_HASH_CLIENT_RULES);
		} finally {
			DBConnection.close(ps);
			DBConnection.close(rs);
		}

	}

	private void appendFile(String str, String fileName) throws IOException {
		// Salva o script no arquivo
		Functions.appendBytesToFile(str, WFRConfig.dir() + File.separator + fileName);
	}

	/**
	 * Appends the current hash to the stored name, so the returned name changes whenever the rules
	 * are regenerated with a new hash.
	 */
	public String getJsName() {
		if (this.jsName != null) {
			return this.jsName + a.a("") + this.hash;
		} else {
			return a.a("") + sys.getCode().toLowerCase() + a.a("") + FILE_NAME + a.a("");
		}
	}

	/**
	 * Synchronized so concurrent calls on one instance do not interleave the probe, the name
	 * reload and compilation.
	 */
	public synchronized void processRules(DBConnection frc) throws Exception {
		ResultSet rs = null;
		try {

			// The connection returned by getFRConnection is used for every later query, including
			// compileRules.
			frc = this.sys.getFRConnection(frc);
			rs = frc.getResultSet(a.a(""));
			DBConnection.close(rs);

			rs = frc.getResultSet(a.a(""));
			// Per-form JS counts as supported only when this query returns a row; any exception in
			// either probe turns it off.
			if (rs.next()) {
				this.distinctJS = true;
			} else {
				this.distinctJS = false;
			}

		} catch (Exception e) {
			this.distinctJS = false;
		} finally {
			DBConnection.close(rs);
		}

		List<String> rules = new ArrayList<String>();
		try {
			rs = frc.getResultSet(a.a(""));
			while (rs.next()) {
				rules.add(rs.getString(a.a("")));
				// Each rule adds both its original and reduced name, so isJSRule matches either
				// form.
				rules.add(RulesFunctions.reduceVariable(rs.getString(a.a(""))));
			}

			this.rules = rules;

		} finally {
			DBConnection.close(rs);
		}
		// When per-form JS is supported the system-wide script is not compiled here.
		if (!distinctJS) {
			compileRules(frc);
		}

	}

}
