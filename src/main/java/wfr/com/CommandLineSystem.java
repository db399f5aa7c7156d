/*
 * Runs a system with only its connection and rules, for rules executed from the command line. The
 * WFRSystem creation hooks for properties, data types, dictionary, forms, menus and access forms
 * add nothing, and form lookups fail. Properties come from whatever was stored in properties, and
 * actions are held in a local map keyed by event.
 */
package wfr.com;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;

/**
 * Sistema usado quando as regras rodam pela linha de comando (o WFRE pede esse modo):
 * só a conexão e as regras; não há formulários, menus, dicionário nem eventos do sistema.
 * As propriedades são as que forem gravadas em properties.
 */
public class CommandLineSystem extends WFRSystem {
	private static final long serialVersionUID = 1L;

	/**
	 * Event names are compared ignoring case, so "onLoad" and "ONLOAD" reach the same list.
	 */
	private Map<String, List<WFRAction>> actions = new TreeMap<String, List<WFRAction>>(String.CASE_INSENSITIVE_ORDER);

	public CommandLineSystem(WFREFile file) throws Exception {
		super(file);
	}

	@Override
	public String getProperty(ComponentProperty property) {
		// Properties are looked up by the property's description; a missing one becomes "" rather
		// than null.
		String value = properties.getString(property.getDescription());

		return (value == null) ? "" : value;
	}

	@Override
	protected void createSystemProperties() throws Exception {
	}

	@Override
	protected List<WebrunProperties> createSystemDataTypes() throws Exception {
		return new ArrayList<WebrunProperties>();
	}

	@Override
	protected List<WebrunProperties> createSystemDataDictionary() throws Exception {
		return new ArrayList<WebrunProperties>();
	}

	@Override
	protected List<WFRForm> createFormList() throws Exception {
		return new ArrayList<WFRForm>();
	}

	@Override
	protected List<WFRMenu> createSystemMenus(DBConnection connection) throws Exception {
		return new ArrayList<WFRMenu>();
	}

	@Override
	protected void createAccessForms() {
	}

	@Override
	protected WFRForm loadForm(DBConnection connection, String formCode) throws Exception {
		// With no form list, every form code is reported as not found, the same as in reloadForm.
		throw new WFRException(ExceptionMessage.ERROR_FORM_CODE_NOT_FOUND, formCode);
	}

	@Override
	public void reloadForm(String formCode, DBConnection connection) throws Exception {
		throw new WFRException(ExceptionMessage.ERROR_FORM_CODE_NOT_FOUND, formCode);
	}

	@Override
	public void reloadReport(String reportCode) throws Exception {
	}

	@Override
	public WFRReport getReport(String reportCode, DBConnection connection) throws Exception {
		// Reports still load through WFRReportFactory, so rules run here can produce them.
		return WFRReportFactory.getInstance(this, reportCode, connection);
	}

	@Override
	public void updateSubconection(Integer number, String name, WFREFile connectionFile, Boolean flag) throws Exception {
	}

	@Override
	public boolean isReloadable() {
		return false;
	}

	@Override
	public WFRForm getForm() {
		return null;
	}

	@Override
	public List<WFRAction> getActions(String name) {
		// Returns null for an event that has no entry, as ComponentInterface allows.
		return actions.get(name);
	}

	@Override
	public Map<String, List<WFRAction>> getAllActions() {
		// Read-only view: callers cannot add or remove actions through it.
		return Collections.unmodifiableMap(actions);
	}
}
