package wfr.rules;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import wfr.com.WFRAction;
import wfr.com.WFREFile;
import wfr.com.WFRForm;
import wfr.com.WFRMenu;
import wfr.com.WFRReport;
import wfr.com.WFRSystem;
import wfr.com.WebrunProperties;
import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;

/**
 * The CTJ system as WFRSystem.create leaves it before the licence check stops the start: its
 * code and its rule manager. It has no forms, no menus and no database connection, since the
 * edition checks of DBConnection refuse every connection.
 */
public class RulesTestSystem extends WFRSystem {

	private static final long serialVersionUID = 1L;

	public RulesTestSystem() {
		code = "CTJ";
		realCode = "CTJ";
		ruleManager = new WFRRuleManager(this);
	}

	/** A page client with no logged user; what the rules send to the page goes to the writer. */
	public WFRRuleClient client(StringWriter page) {
		return new WFRRuleClient(this, null, new PrintWriter(page));
	}

	@Override
	public String getProperty(ComponentProperty property) {
		return "";
	}

	@Override
	protected List<WFRMenu> createSystemMenus(DBConnection connection) {
		return null;
	}

	@Override
	public Map<String, List<WFRAction>> getAllActions() {
		return null;
	}

	@Override
	public void updateSubconection(Integer number, String name, WFREFile connectionFile, Boolean flag) {
	}

	@Override
	protected List<WebrunProperties> createSystemDataDictionary() {
		return null;
	}

	@Override
	protected List<WebrunProperties> createSystemDataTypes() {
		return null;
	}

	@Override
	public List<WFRAction> getActions(String name) {
		return null;
	}

	@Override
	public WFRForm getForm() {
		return null;
	}

	@Override
	public WFRReport getReport(String reportCode, DBConnection connection) {
		return null;
	}

	@Override
	protected WFRForm loadForm(DBConnection connection, String formCode) {
		return null;
	}

	@Override
	protected List<WFRForm> createFormList() {
		return null;
	}

	@Override
	public void reloadForm(String formCode, DBConnection connection) {
	}

	@Override
	public void reloadReport(String reportCode) {
	}

	@Override
	protected void createSystemProperties() {
	}
}
