/*
 * Collects the names of the rules a form depends on, directly or through forms it references.
 * extract adds the form, which scans its SQL, default values, conditional colors and execute-rule
 * actions, and follows its form references. Each new rule name is looked up in the database, and
 * its XML tree is walked for further rule calls and form codes. The rules and forms lists serve as
 * visited sets that stop repeats and cycles. extract copies the result and then clears both lists,
 * so the state lasts only for one call.
 */
package wfr.com;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;

public class FormRuleDependence {
	/**
	 * Each match supplies a rule name in capture group 2; see getRulesNameFromSQL.
	 */
	private static final Pattern patternSQL = Pattern.compile(a.a(""),Pattern.CASE_INSENSITIVE);
	/**
	 * Rule names in the order they were found; addRule also checks it to skip names already seen.
	 */
	private List<String> rules = new ArrayList<String>();
	private List<WFRForm> forms;

	private DBConnection connection;
	private WFRSystem system;
	private static Logger logger = Logger.getLogger(FormRuleDependence.class);

	private void getRulesNameFromDefaultValue(String defaultValue) throws Exception {
		if ((defaultValue != null) && (defaultValue.trim().length() > 0)) {

			defaultValue = defaultValue.trim();

			if (defaultValue.toUpperCase().startsWith(a.a(""))) {
				// The name is cut out by fixed offsets, dropping the first 14 characters and the
				// last 2. A value shorter than 16 characters makes substring throw, and this throw
				// is not caught here.
				String ruleName = defaultValue.substring(14, defaultValue.length() - 2);
				addRule(ruleName);
			}

			if (defaultValue.toUpperCase().startsWith(a.a(""))) {
				// The SQL starts one character after the first marker and ends two characters
				// before the end. If the marker is missing, indexOf returns -1 and the slice
				// starts at 0.
				int i = defaultValue.indexOf(a.a(""));
				String sql = defaultValue.substring(i + 1, defaultValue.length() - 2);
				getDependencesFromSQL(sql);
			}
		}
	}

	/**
	 * A name is added only when its XML is found, and it is added before its tree is processed, so
	 * a rule that calls back into itself is not walked twice. Lookup and walk errors are logged
	 * and swallowed, so one broken rule does not stop the scan.
	 */
	private void addRule(String ruleName) throws Exception {
		if (!rules.contains(ruleName)) {
			try {
				Element element = getRuleRootElement(ruleName);
				if (element != null) {
					rules.add(ruleName);
					processRule(element);
				}
			} catch (Exception e) {
				logger.error("SYSTEM", system.getCode(), a.a("") + ruleName + a.a(""), e);
			}
		}
	}

	/**
	 * A form counts as seen if either listFindObject check matches it. A new form is recorded
	 * before its rules and references are processed, which ends cycles between forms.
	 */
	private void addForm(WFRForm form) throws Exception {
		if ((form != null) && (!Functions.listFindObject(forms, form, a.a("")))
				&& (!Functions.listFindObject(forms, form, true, true, true, new String[] { a.a("") }))) {
			forms.add(form);
			extractRulesFromForm(form);
			expandDependentForms(form);
		}
	}

	/**
	 * Loads a form by code through the shared connection. A null or empty code is ignored, and
	 * lookup errors are logged and skipped.
	 */
	private void addForm(String codigo) throws Exception {
		if ((codigo != null) && (codigo.length() > 0)) {

			try {
				WFRForm form = system.getForm(codigo, connection);
				addForm(form);
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}

	public List<String> extract(WFRForm form) throws Exception {
		addForm(form);
		List<String> rs = new ArrayList(rules);
		rules.clear();
		forms.clear();
		return rs;
	}

	/**
	 * Reads the first column of the first row for the rule name. It returns null when there is no
	 * row or the text is blank, and addRule then ignores the name.
	 */
	private Element getRuleRootElement(String ruleName) throws Exception {
		ResultSet rs = null;
		try {
			rs = connection.getResultSetParameterized(a.a(""), ruleName);
			if (!rs.next()) {
				return null;
			}

			String xmlCode = null;

			// binary columns may hold the rule XML gzip-compressed
			switch (rs.getMetaData().getColumnType(1)) {
			case Types.BLOB:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
				do{
					byte[] bytes = rs.getBytes(1);
					if (Functions.isGZipCompressed(bytes)) {
						xmlCode = Functions.uncompressing(bytes);
						break;
					}else{
						xmlCode = new String(rs.getBytes(1), Settings.CHARSET);
						break;
					}
				}while(false);
				break;
			default:
				xmlCode = rs.getString(1);
			}

			if ((xmlCode != null) && (xmlCode.trim().length() > 0)) {

				xmlCode = xmlCode.trim();
				org.jdom.Document document = Functions.parseXMLString(xmlCode, null, false);
				return document.getRootElement();
			}

			return null;
		} finally {
			DBConnection.close(rs);
		}

	}

	/**
	 * For each component with a form reference, both the form-code property and the serial-form
	 * property are followed; empty values are ignored by addForm(String).
	 */
	private void expandDependentForms(WFRForm form) throws Exception {
		if (form != null) {
			for (WFRComponent comp : form.getAllComponents())
				if (comp.hasFormReference()) {
					addForm(comp.getProperty(ComponentProperty.CODIGO_FORM));
					addForm(comp.getProperty(ComponentProperty.FORMULARIO_DO_SERIAL));
				}
		}
	}

	/**
	 * CALLRULE gives its NAME attribute. A FUNCTION with the matching REALNAME gives its second
	 * parameter when that parameter is a CONSTANT. A CONSTANT gives a rule name or a form code,
	 * depending on its TYPE.
	 */
	private void processRule(Element element) throws Exception {
		for (Iterator i = element.getChildren().iterator(); i.hasNext();) {
			Element e = (Element) i.next();
			if ("CALLRULE".equalsIgnoreCase(e.getName())) {
				addRule(e.getAttributeValue("NAME"));
			} else if (("FUNCTION".equalsIgnoreCase(e.getName()))
					&& (a.a("").equalsIgnoreCase(e.getAttributeValue("REALNAME")))) {
				Element params = e.getChild("PARAMS");
				List children = params.getChildren();
				if ((children != null) && (children.size() > 1)) {
					Element param = (Element) children.get(1);
					if ((param != null) && ("CONSTANT".equalsIgnoreCase(param.getName()))) {
						String ruleName = param.getTextTrim();
						if ((ruleName != null) && (ruleName.length() > 0))
							addRule(ruleName);
					}
				}
			} else if ("CONSTANT".equalsIgnoreCase(e.getName()))

				if (("".equalsIgnoreCase(e.getAttributeValue("TYPE"))) && (e.getValue() != null)) {
					addRule(e.getValue());
				} else if ((a.a("").equalsIgnoreCase(e.getAttributeValue("TYPE")))
						&& (e.getValue() != null)) {
					addForm(e.getValue());
				}
			// Runs for every child, whether or not it matched, so calls nested anywhere in the
			// tree are found.
			processRule(e);
		}
	}

	/**
	 * Used for the form itself and for each of its components. For every event, each EXECUTE_RULE
	 * action contributes its rule-name parameter.
	 */
	private void generateRuleDependenceList(ComponentInterface componentInterface) throws Exception {
		for (Iterator i = componentInterface.getAllActions().keySet().iterator(); i.hasNext();) {
			String event = (String) i.next();
			List l = componentInterface.getActions(event);
			for (Iterator it = l.iterator(); it.hasNext();) {
				WFRAction action = (WFRAction) it.next();
				if (action.getType() == ActionType.EXECUTE_RULE) {
					String ruleName = action.getParam(a.a(""));
					addRule(ruleName);
				}
			}
		}
	}

	private void getDependencesFromSQL(String sql) throws Exception {
		if ((sql == null) || (sql.trim().length() <= 0))
			return;
		List<String> list = getRulesNameFromSQL(sql);
		for (String ruleName : list)
			addRule(ruleName);
	}

	private void extractRulesFromForm(WFRForm form) throws Exception {
		getDependencesFromSQL(form.getSQL());

		for (String defaultVal : form.getDefaultValues().values())
			getRulesNameFromDefaultValue(defaultVal);
		List<WFRComponent> components = form.getAllComponents();

		generateRuleDependenceList(form);

		for (WFRComponent component : components) {
			getDependencesFromSQL(component.getProperty(ComponentProperty.SQL));
			getDependencesFromCondicionalColor(component.getProperty(ComponentProperty.COR_CONDICIONAL));
			generateRuleDependenceList(component);
		}
	}

	public FormRuleDependence(WFRSystem system, DBConnection connection) {
		this.forms = new ArrayList();

		this.system = system;
		this.connection = connection;
	}

	/**
	 * Duplicates are kept here; addRule discards repeats.
	 */
	private List<String> getRulesNameFromSQL(String sql) {
		Matcher m = patternSQL.matcher(sql);
		ArrayList ruleNames = new ArrayList();
		while (m.find()) {
			String ruleName = m.group(2);
			ruleNames.add(ruleName);
		}
		ruleNames.trimToSize();
		return ruleNames;
	}

	private void getDependencesFromCondicionalColor(String cc) throws Exception {
		if ((cc != null) && (cc.trim().length() > 0)) {
			String[] exps = cc.split("\n");

			for (String exp : exps) {
				if (exp.startsWith(a.a(""))) {
					// Takes the text from index 13 up to the first terminator. If the terminator
					// is missing, indexOf returns -1 and substring throws.
					String ruleName = exp.substring(13, exp.indexOf(a.a("")));
					addRule(ruleName);
				}
			}
		}
	}
}
