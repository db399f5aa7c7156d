/*
 * Builds the in-memory model of a form from a WebrunProperties set. The constructor that takes a
 * system, connection and code asks the subclass for properties through createFormProperties, then
 * create reads button flags, geometry, SQL and field lists, and builds components through
 * createComponentsList and createComponents. Field metadata then comes from the SQL result set
 * (analizeFields) or from the components alone (analizeComponents). Components are indexed by tab,
 * code, name and by keys that combine a field with the form code, and these indexes drive
 * dependency checks, editable lists and lookups. Grids and subforms referenced by 'G' and 'D'
 * components are resolved lazily, once, by processRecursiveForms.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.rules.WFRRuleJSManager;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.ArrayListCI;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;

/**
 * Classe que representa formulário.
 */
public abstract class WFRForm implements Serializable, ComponentInterface {
	private static Logger logger = Logger.getLogger(WFRForm.class);
	/**
	 * Direct subforms, one per 'D' component; filled only by processRecursiveForms.
	 */
	protected List<WFRForm> subForms;
	protected boolean isSystemMainForm;
	/**
	 * Primary key column names; taken from the properties when given, otherwise replaced in
	 * analizeFields by the result columns that belong to the main table.
	 */
	protected List<String> pKeys;
	/**
	 * Set in analizeFields when any own component reports isCrypt.
	 */
	protected boolean hasCrypt;
	/**
	 * Field name to mask, case-insensitive; a value may name a system data type or be a literal
	 * mask.
	 */
	protected Map<String, String> masks;
	/**
	 * Guards processRecursiveForms so the grid and subform scan runs once; set only after a scan
	 * completes.
	 */
	private boolean formsProcessed;

	/** Nome de aba padrão */
	public static final String DEFAULT_TAB_NAME = "";
	/**
	 * Tab used by addComponent when it is given an empty tab name; every addComponent call
	 * overwrites it.
	 */
	public String lastTabCreated = DEFAULT_TAB_NAME;

	/**
	 * Grids of this form plus all grids reached through nested grids and subforms, deduplicated.
	 */
	protected List<WFRForm> recursiveGrids;

	protected boolean img_print;
	protected WFRSystem sys;
	/**
	 * Transient, so it is not serialized and is null after deserialization until createJSManager
	 * runs again.
	 */
	protected transient WFRRuleJSManager ruleJSManager;

	/**
	 * Metadata for each resolved primary key column, built in analizeFields.
	 */
	protected List<WFRMetaData> primaryKeys;

	protected boolean redoAccess;
	protected boolean onlyManager;
	/**
	 * DB-aware components bound to a main-table column that are neither 'Z' nor 'I'.
	 */
	protected List<WFRComponent> screenEditables;

	protected DBConnection db;

	/**
	 * The component of type 'F' found by createComponents; getProperty and setProperty go through
	 * it.
	 */
	protected WFRComponent formComponent;

	/**
	 * Tab label to tab, case-insensitive; tabs are created on demand by addComponent.
	 */
	protected Map<String, WFRTab> tabs; // <Label / aba, Objeto WFRTab >

	protected List<WFRComponent> ownComponents; // Lista todos componentes que
												// pertencem ao formulário

	protected boolean img_exit;
	protected List<WFRForm> grids;
	/**
	 * Subform to the 'D' component that embeds it, filled by processRecursiveForms.
	 */
	protected Map<WFRForm, WFRComponent> details;

	protected boolean img_util;
	/**
	 * Cached result of getComponentsMinAreaHeight; zero or less means not yet computed.
	 */
	protected int componentsMinAreaHeight;
	protected String color;

	/**
	 * Search field names; column names are normalized to the driver's spelling in analizeFields.
	 */
	protected List<String> sFields;
	protected boolean img_default_values;
	/**
	 * DB-aware components with at least one field in the main table.
	 */
	protected List<WFRComponent> mainCom;
	protected int posY;

	private static final long serialVersionUID = 3790900546304204151L;

	protected boolean logable;
	/**
	 * Fields the user may update; a non-read-only component bound to one of them becomes editable.
	 */
	protected List<String> updatable;
	/**
	 * Field names read from the properties; analizeFields uses a local list of the same name
	 * instead.
	 */
	protected List<String> keyFields;
	protected boolean onlyRootManager;
	protected String guid;
	/**
	 * -1 unless the properties supply a value.
	 */
	protected int reportCode;
	/**
	 * Server rules that an external form depends on; stays null for forms that are not external.
	 */
	protected List<String> externalFormDependentRules;
	/**
	 * Tabs in WFRTab's natural order, rebuilt at the end of create.
	 */
	protected List<WFRTab> sortedTabs;
	protected Resources resources;
	protected String table;
	protected WebrunProperties formProperties;

	/**
	 * Form-level actions by event name, case-insensitive; merged from the 'F' component.
	 */
	protected Map<String, List<WFRAction>> actions = new TreeMap(
			String.CASE_INSENSITIVE_ORDER);

	/**
	 * Build errors; holds plain strings and the output of Functions.formatHTMLError.
	 */
	protected List<Object> errors;
	protected char type;

	/**
	 * Like componentsByField, but holds only components' fields, not their parameters.
	 */
	protected Map<String, List<WFRComponent>> componentsByField2;
	protected boolean img_save_more;

	protected boolean img_next;
	protected boolean img_log;

	protected int width;

	/**
	 * Form query; an empty string when absent or when it matches the pattern checked in create.
	 */
	protected String SQL;
	/**
	 * Column name to metadata, case-insensitive, for the non-binary columns of the SQL result.
	 */
	protected Map<String, WFRMetaData> allFieldsMap;
	protected boolean img_help;

	protected boolean img_delete;
	protected List<WFRMetaData> allFields;
	protected String description;

	protected int componentsMinAreaWidth;
	protected boolean img_previous;

	/**
	 * Grid column names; when none are configured, analizeFields fills in every result column.
	 */
	protected List<String> gFields;

	protected boolean img_update;
	protected char creationType;



	protected boolean img_cancel;
	protected boolean img_last;
	protected int height;
	protected boolean img_save;

	/**
	 * Components by their code as a string; a later component with the same code replaces the
	 * earlier one.
	 */
	protected Map<String, WFRComponent> components;

	protected List<WFRMetaData> searchFields;

	protected String codeStr;

	/**
	 * Name plus form code to component; the first component registered under a key is kept.
	 */
	protected Map<String, WFRComponent> componentsByName;
	protected int posX;

	protected List<WFRForm> recursiveSubForms;
	protected List<WFRComponent> invisibles;
	protected boolean img_alter;

	/**
	 * Query parameters from WFRData.getParams, kept in descending order.
	 */
	protected List<String> parameters;

	protected ArrayList<WFRComponent> editables;

	protected boolean img_first;

	protected List<WFRComponent> mainImages;

	protected Map<String, String> defaults;
	/**
	 * Every component passed to addComponent, including repeats with the same code.
	 */
	protected List<WFRComponent> allComponents = new ArrayList<WFRComponent>();
	protected int code;
	/**
	 * Field or parameter name plus form code to the components that use it.
	 */
	protected Map<String, List<WFRComponent>> componentsByField;
	protected boolean img_include;
	protected List<WFRMetaData> gridFields;
	protected List<String> fieldsToUpdate;

	public String getGuid() {
		return this.guid;
	}

	/**
	 * Resolves the connection for this form's data source property from the given connection,
	 * which need not be this form's db.
	 */
	public DBConnection getConnection(DBConnection conection) throws Exception {
		return conection.getDBConnection(getProperty(ComponentProperty.FONTEDEDADOS));
	}

	/**
	 * Retorna os componentes de acordo com o nome do campo e o form
	 * 
	 * @param field
	 * @return
	 */
	public List<WFRComponent> getComponentsByField2(String field) {

		// The key is the field, then a.a's result, then this form's code; a missing key yields
		// Collections.emptyList, which is immutable, so callers must not add to it.
		List<WFRComponent> co2 = componentsByField2.get(field + a.a("")
				+ getCode());
		if (co2 == null) {
			co2 = Collections.emptyList();
		}
		return co2;
	}

	/** Cria formulário com base em um conjunto de propriedades */
	@SuppressWarnings("unchecked")
	protected void create(WebrunProperties p) throws Exception {
		// Properties are read in a fixed order; createComponents must run before the field
		// analysis and checkDependences, because those read ownComponents, the indexes and the
		// form component's properties.
		code = p.getInt(a.a(""));
		codeStr = p.getString(a.a(""));
		description = p.getString(a.a(""));

		logger.info(
				"",
				sys.getCode(),
				a.a("")
						+ code
						+ a.a("")
						+ p.getString(a.a("")));

		// Each flag is true only for a value above zero.
		img_include = p.getInt(a.a("")) > 0;
		img_alter = p.getInt(a.a("")) > 0;
		img_delete = p.getInt(a.a("")) > 0;
		img_save = p.getInt(a.a("")) > 0;
		img_cancel = p.getInt(a.a("")) > 0;
		img_update = p.getInt(a.a("")) > 0;
		img_util = p.getInt(a.a("")) > 0;
		img_exit = p.getInt(a.a("")) > 0;
		img_print = p.getInt(a.a("")) > 0;
		img_help = p.getInt(a.a("")) > 0;
		img_next = p.getInt(a.a("")) > 0;
		img_last = p.getInt(a.a("")) > 0;
		img_first = p.getInt(a.a("")) > 0;
		img_previous = p.getInt(a.a("")) > 0;

		// These three keys are optional; when one is absent, the flag keeps the true set by the
		// constructor.
		if (p.containsKey(a.a(""))) {
			img_save_more = p.getInt(a.a("")) > 0;
		}

		if (p.containsKey(a.a(""))) {
			img_log = p.getInt(a.a("")) > 0;
		}

		if (p.containsKey(a.a(""))) {
			img_default_values = p.getInt(a.a("")) > 0;
		}

		logable = p.getBoolean(a.a(""));
		reportCode = p.getInt(a.a(""));

		// The type is the first character of the value; an empty or missing value leaves the char
		// default.
		if (p.getString(a.a("")) != null
				&& p.getString(a.a("")).length() > 0) {
			type = p.getString(a.a("")).charAt(0);
		}

		posX = p.getInt(a.a(""));
		posY = p.getInt(a.a(""));
		width = p.getInt(a.a(""));
		height = p.getInt(a.a(""));
		guid = p.getString(a.a(""));

		if (p.getString(a.a("")) != null
				&& p.getString(a.a("")).length() > 0) {
			creationType = p.getString(a.a("")).charAt(0);
		}

		SQL = p.getString(a.a(""));

		// A null query becomes empty, so the later trim, match and length calls always have a
		// string.
		if (SQL == null) {
			SQL = "";
		}

		// When the trimmed, upper-cased query matches this pattern as a whole, it is cleared,
		// which routes the form to analizeComponents instead of analizeFields.
		Pattern pat = Pattern.compile(a.a(""),
				Pattern.DOTALL);
		Matcher mat = pat.matcher(SQL.trim().toUpperCase());
		if (mat.matches()) {
			SQL = "";
		}

		// The main table comes from the query first, then from a property, and ends as an empty
		// string if both give nothing.
		table = WFRData.getMainTable(SQL);

		if (table == null || table.length() == 0) {
			table = p.getString(a.a(""));
		}

		if (table == null) {
			table = "";
		}

		gFields = Functions.stringToList(p.getString(a.a("")),
				a.a(""));

		sFields = Functions.stringToList(p.getString(a.a("")),
				a.a(""));

		// A blank key list becomes an immutable empty list; analizeFields only writes into pKeys
		// when it is non-empty, and replaces it when empty.
		if (p.getString(a.a("")) != null
				&& p.getString(a.a("")).trim().length() > 0) {
			pKeys = Functions.stringToList(p.getString(a.a("")),
					a.a(""), "\n");
		} else {
			pKeys = Collections.emptyList();
		}

		fieldsToUpdate = Functions.stringToList(
				p.getString(a.a("")), "\n", a.a(""));

		keyFields = Functions.stringToList(
				p.getString(a.a("")), "\n", a.a(""));

		// Separators in the defaults text are turned into newlines first, so the text splits into
		// one entry per line.
		defaults = Functions.stringToMap(p
				.getString(a.a(""), true).replaceAll(a.a(""),
						"\n"), "\n", "");

		masks = Functions.stringToMap(p.getString(a.a("")), "\n",
				"");

		// The updatable list gets the same newline normalization, and it is trimmed.
		String upd = p.getString(a.a(""));

		if (upd != null) {
			upd = upd.replaceAll(a.a(""), "\n").trim();
		}

		updatable = Functions.stringToList(upd, "\n");

		parameters = WFRData.getParams(SQL);

		// Sorting and then reversing gives descending order, so a name comes before any name that
		// is its prefix: [A, AB, B] becomes [B, AB, A].
		Collections.sort(parameters);
		Collections.reverse(parameters);

		createComponents(createComponentsList());

		// A non-empty query means columns can be read from its metadata; otherwise only the
		// components' own SQL metadata is built.
		if (SQL.trim().length() > 0) {
			analizeFields();
		} else {
			analizeComponents();
		}

		// Runs after every component is indexed, because dependency depends on the complete field
		// index.
		checkDependences();


		// The find tab is put straight into the map, so lastTabCreated is not changed; its label
		// is the localized find text behind a.a's result.
		tabs.put(a.a(""),
				new WFRTab(a.a("") + resources.getString(ExceptionMessage.LABEL_FIND),
						resources, true));

		this.sortedTabs = new ArrayList<WFRTab>(tabs.values());
		Collections.sort(sortedTabs);

		// Runs after the tabs and components exist, since the rule manager receives this form.
		createJSManager();

		// A missing or non-numeric system form code leaves -1, so isSystemMainForm is true only
		// for a positive code.
		int codigoForm = -1;

		try {
			codigoForm = Integer.parseInt(sys
					.getProperty(ComponentProperty.CODIGO_FORM));
		} catch (Exception e) {
			// código inválido: mantém -1
		}

		isSystemMainForm = codigoForm > 0;

		onlyManager = Functions.stringToBoolean(getProperty(ComponentProperty.SOMENTE_ADMINISTRADOR));
		onlyRootManager = Functions.stringToBoolean(getProperty(ComponentProperty.SOMENTE_SUPER_ADMINISTRADOR));

		// For external forms, dependent rules come from the stored property when it is non-blank.
		// Otherwise they are collected from the server-rule actions of the form and of each
		// non-'F' component, without duplicates and in first-seen order, and then written back
		// with setProperty so a later build reuses them.
		if (!a.a("").equals(description) && isExternal()) {
			String deps = getProperty(ComponentProperty.EXTERNAL_FORM_DEPENDENT_RULES)
					.trim();

			if (deps.length() > 0) {
				this.externalFormDependentRules = Functions.stringToList(deps,
						a.a(""), "\n");
			} else {
				this.externalFormDependentRules = new ArrayList<String>();

				List<WFRAction> al = actions.get(a.a(""));

				if (al != null) {
					for (WFRAction wfrAction : al) {
						if (wfrAction.isServerRule()) {
							String rule = wfrAction
									.getParam(a.a(""));

							if (!externalFormDependentRules.contains(rule)) {
								externalFormDependentRules.add(rule);
							}
						}
					}
				}

				Iterator<String> it = components.keySet().iterator();

				while (it.hasNext()) {
					WFRComponent c = components.get(it.next());

					if (c.getType() != 'F') {
						for (List<WFRAction> al2 : c.getAllActions().values()) {
							for (WFRAction wfrAction : al2) {
								if (wfrAction.isServerRule()) {
									String rule = wfrAction
											.getParam(a.a(""));

									if (!externalFormDependentRules
											.contains(rule)) {
										externalFormDependentRules.add(rule);
									}
								}
							}
						}

					}
				}

				setProperty(ComponentProperty.EXTERNAL_FORM_DEPENDENT_RULES, Functions.listToString(
						externalFormDependentRules, a.a("")));
			}
		}
	}
	
	/**
	 * Runs only when the system has a JS manager; otherwise ruleJSManager stays null and
	 * getRuleJSManager returns null.
	 */
	public void createJSManager() throws Exception{
		if(sys.getJSManager() != null){
			ruleJSManager = new WFRRuleJSManager(sys, this);
			
			ruleJSManager.process(db);
		}
	}

	/**
	 * Builds the same empty collections as the full constructor, but leaves sys, db and
	 * formComponent null and never calls create.
	 */
	public WFRForm() {
		allFields = new ArrayList<WFRMetaData>();
		allFieldsMap = new TreeMap<String, WFRMetaData>(
				String.CASE_INSENSITIVE_ORDER);

		this.components = new TreeMap<String, WFRComponent>(
				String.CASE_INSENSITIVE_ORDER);
		this.componentsByField = new TreeMap<String, List<WFRComponent>>(
				String.CASE_INSENSITIVE_ORDER);
		this.componentsByField2 = new TreeMap<String, List<WFRComponent>>(
				String.CASE_INSENSITIVE_ORDER);
		this.componentsByName = new TreeMap<String, WFRComponent>(
				String.CASE_INSENSITIVE_ORDER);
		this.defaults = new TreeMap<String, String>(
				String.CASE_INSENSITIVE_ORDER);
		this.details = new HashMap<WFRForm, WFRComponent>();
		this.editables = new ArrayList<WFRComponent>();
		this.errors = new ArrayList<Object>();
		this.fieldsToUpdate = new ArrayListCI<String>();
		this.formProperties = new WebrunProperties();
		this.gFields = new ArrayListCI<String>();
		this.gridFields = new ArrayList<WFRMetaData>();
		this.grids = new ArrayList<WFRForm>();
		this.img_save_more = true;
		this.img_log = true;
		this.img_default_values = true;
		this.keyFields = new ArrayListCI<String>();
		this.mainCom = new ArrayList<WFRComponent>();
		this.mainImages = new ArrayList<WFRComponent>();
		this.invisibles = new ArrayList<WFRComponent>();
		this.masks = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		this.ownComponents = new ArrayList<WFRComponent>();
		this.parameters = new ArrayListCI<String>();
		this.pKeys = new ArrayListCI<String>();
		this.primaryKeys = new ArrayList<WFRMetaData>();
		this.recursiveGrids = new ArrayList<WFRForm>();
		this.recursiveSubForms = new ArrayList<WFRForm>();
		this.reportCode = -1;
		this.screenEditables = new ArrayList<WFRComponent>();
		this.searchFields = new ArrayList<WFRMetaData>();
		this.sFields = new ArrayListCI<String>();
		this.sortedTabs = new ArrayList<WFRTab>();
		this.SQL = "";
		this.subForms = new ArrayList<WFRForm>();
		this.table = "";
		this.tabs = new TreeMap<String, WFRTab>(String.CASE_INSENSITIVE_ORDER);
		this.updatable = new ArrayListCI<String>();
		this.lastTabCreated = DEFAULT_TAB_NAME;
	}

	/** Verifica se os componentes são dependentes. */
	public void checkDependences() {
		Object[] obj = components.values().toArray();

		for (int i = 0; i < obj.length; i++) {
			boolean dep = false;

			WFRComponent co = (WFRComponent) obj[i];

			if (co.getType() == 'D') {
				continue;
			}

			String[] fields = co.getFields();

			if (co.isDBAware()) {
				for (String field : fields) {
					// The count includes the component itself, so more than one means another
					// component shares the field.
					if (this.getComponentsByField(field).size() > 1) {
						dep = true;
						break;
					}
				}
			}

			if (!dep) {
				// Fields count only for DB-aware components; parameters always count.
				ArrayList<String> vars = new ArrayListCI<String>();

				if (co.isDBAware()) {
					for (String field : fields) {
						vars.add(field);
					}
				}

				vars.addAll(co.getParameters());

				vars.trimToSize();

				// The labeled break leaves both loops at the first component that can change a
				// variable.
				loop: for (int j = 0; j < vars.size(); j++) {
					for (int p = 0; p < obj.length; p++) {
						if (obj[p] != co
								&& ((WFRComponent) obj[p]).getType() != 'D'
								&& ((WFRComponent) obj[p]).canChange(vars
										.get(j))) {
							dep = true;
							break loop;
						}
					}

				}

			}

			co.setDependence(dep);
		}
	}

	public boolean getIMGLast() {
		return img_last;
	}

	public int getCode() {
		return code;
	}

	public String getTable() {
		return table;
	}

	public int getHeight() {
		// There is no lower bound, so a stored height below 35 gives a negative result.
		return height - 35 /*
							 * Isso foi feito para subtrair a altura do cabeçalho
							 * da janela
							 */;
	}

	public List<WFRComponent> getMainComponents() {
		return mainCom;
	}

	/**
	 * Same list as getRecursiveGrids, which processRecursiveForms has already deduplicated.
	 */
	public List<WFRForm> getRecursiveDistinctGrids() {
		return getRecursiveGrids();
	}

	// Métodos abstratos
	abstract protected WebrunProperties createFormProperties() throws Exception;

	/**
	 * Walks this form and then its subforms depth-first. A component is added once for each of its
	 * field keys not seen before, so a component bound to two new fields appears twice.
	 */
	public List<WFRComponent> getScreenEditableAllFormsComponents() {
		List<WFRComponent> c = new ArrayList<WFRComponent>();
		List<String> fields = new ArrayListCI<String>();

		fillComponents(c, fields, this);

		return c;
	}

	public boolean getIMGUpdate() {
		return img_update;
	}

	public Map<String, List<WFRAction>> getAllActions() {
		return actions;
	}

	public boolean getIMGDelete() {
		return img_delete;
	}

	abstract protected List<WFRComponent> createComponentsList()
			throws Exception;

	/**
	 * Translates on every call with the system's application resources; the stored description
	 * stays untranslated.
	 */
	public String getDescription() {
		return Functions.translate(this.description, this,
				this.getSystem().getApplicationResources());
	}

	public boolean getIMGInclude() {
		return img_include;
	}

	public List<WFRForm> getSubForms() {
		return subForms;
	}

	public final void setLogable(boolean logable, DBConnection conn)
			throws Exception {
		setLogable(logable, false, conn);
	}

	public List<WFRComponent> getScreenEditableComponents() {
		return screenEditables;
	}

	/**
	 * Reads subForms without starting processRecursiveForms, so it reports false until the grids
	 * or subforms have been requested once.
	 */
	private boolean hasSubForms() {
		return this.getSubForms() != null && !this.getSubForms().isEmpty();
	}

	public List<WFRMetaData> getAllFields() {
		return allFields;
	}

	public boolean getIMGHelp() {
		return img_help;
	}

	public boolean getLogable() {
		return logable;
	}

	/**
	 * Starts the one-time scan of grids and subforms. A failure is printed and the list is
	 * returned as filled so far; formsProcessed stays false, so the next call scans again.
	 */
	public List<WFRForm> getRecursiveSubForms() {
		try {
			processRecursiveForms();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.recursiveSubForms;
	}

	/**
	 * Looks up each of the component's fields with that component's form code and joins the
	 * results into a new list, so a component bound to several of those fields can appear more
	 * than once.
	 */
	public List<WFRComponent> getComponentsByField(WFRComponent c) {
		String[] fields = c.getFields();
		List<WFRComponent> co = new ArrayList<WFRComponent>();

		for (String field : fields) {
			List<WFRComponent> co2 = componentsByField.get(field + a.a("")
					+ c.getForm().getCode());

			if (co2 != null) {
				co.addAll(co2);
			}
		}

		return co;
	}

	/**
	 * Retorna os componentes de acordo com o nome do campo e o form
	 * 
	 * @param field
	 * @param formCode
	 * @return
	 */
	public List<WFRComponent> getComponentsByField(String field, String formCode) {
		// Uses the given form code string, so it can reach entries registered by components of
		// another form.
		List<WFRComponent> co = componentsByField.get(field + a.a("")
				+ formCode);

		if (co == null) {
			co = Collections.emptyList();
		}

		return co;
	}

	/**
	 * Retorna os componentes de acordo com o nome do campo
	 * 
	 * @param field
	 * @return
	 */
	public List<WFRComponent> getComponentsByField(String field) {
		// Uses this form's code; the list can hold components that use the field only as a
		// parameter.
		List<WFRComponent> co = componentsByField.get(field + a.a("")
				+ getCode());

		if (co == null) {
			co = Collections.emptyList();
		}

		return co;
	}

	public List<WFRComponent> getEditableComponents() {
		return editables;
	}

	/**
	 * Null for a form that is not a subform here, or before the subforms have been processed.
	 */
	public WFRComponent getDetailPanel(WFRForm f) {
		return details.get(f);
	}

	public Map<String, List<WFRComponent>> getComponentsGroupByField2() {
		return componentsByField2;
	}
	
	public List<WFRForm> getRecursiveGrids() {
		try {
			processRecursiveForms();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this.recursiveGrids;
	}

	/**
	 * Null is ignored; the component stays in every other index and only its visible flag changes.
	 */
	public void addInvisibleComponent(WFRComponent c) {
		if (c != null) {
			invisibles.add(c);
			c.visible = false;
		}
	}

	public int getX() {
		return posX;
	}

	public boolean getIMGFirst() {
		return img_first;
	}

	@SuppressWarnings("unchecked")
	protected void analizeFields() {
		// Opens a metadata-only result set for the query on the form's data source and does the
		// whole field analysis in one pass. Any exception that escapes the per-item handlers is
		// added to errors and logged, and the result set is closed in finally.
		String p_SQL = this.SQL;

		// Both lists are rebuilt here, so a second run does not keep entries from the first;
		// mainCom and mainImages are not reset.
		editables = new ArrayList<WFRComponent>();

		List<String> existingFields = new ArrayListCI<String>();
		screenEditables = new ArrayList<WFRComponent>();
		ResultSet rs = null;

		// Verifica campos existentes no SQL
		try {
			String con_s = getProperty(ComponentProperty.FONTEDEDADOS);

			DBConnection dbc = db.getDBConnection(con_s);
			rs = dbc.getResultSet4Metadata(p_SQL);

			ArrayList<String> ri = (ArrayList<String>) WFRData.getAllFields(
					rs, false);

			ri.trimToSize();
			// Rewrites each DB-aware component's CAMPO with the column names as the driver spells
			// them. indexOf is 0-based and JDBC columns are 1-based, so a field at list position 2
			// reads column 3. Fields that match no column drop out, and if none match, CAMPO is
			// left unchanged.
			for (int i = 0; i < ownComponents.size(); i++) {
				if (ownComponents.get(i).isDBAware()) {
					String[] fields = ownComponents.get(i).getFields();
					String fs = "";
					for (String field : fields) {
						int index;
						if ((index = ri.indexOf(field) + 1) > 0) {
							fs += a.a("") + rs.getMetaData().getColumnName(index);
						}
					}

					if (fs.length() > 0) {
						ownComponents.get(i).setProperty(ComponentProperty.CAMPO, fs.substring(1));
					}

				}
			}

			// Binary columns are skipped, and a column that fails is ignored without an error
			// entry. The description comes from the system field dictionary when one is found, and
			// otherwise stays the column name.
			for (int i = 0; i < ri.size(); i++) {
				try {
					if (!WFRData.isBinary(rs, ri.get(i))) {
						int index = rs.findColumn(ri.get(i));

						String description = ri.get(i);

						WFRMetaData md = new WFRMetaData(ri.get(i),
								description, rs.getMetaData()
										.getColumnDisplaySize(index), p_SQL,
								rs, con_s);

						WFRField field = null;

						String t = rs.getMetaData().getTableName(index);

						// With no table name from the driver, the lookup uses the metadata's
						// connection key and table; otherwise the table name is prefixed with the
						// data source name when there is one.
						if (t == null || t.length() == 0) {
							field = sys.getField(rs.getMetaData().getSchemaName(
									index), md.getConnectionKeyAndTable(),
									md.getField());
						} else {
							String table = t;

							if (con_s.length() > 0
									&& !con_s.equalsIgnoreCase("")) {

								table = con_s + "" + table;
							}

							field = sys.getField(rs.getMetaData().getSchemaName(
									index), table, ri.get(i));
						}

						if (field != null) {
							description = field.getDescription();
						}

						md.setDescription(description);

						md.setDataType(sys, rs);

						this.allFields.add(md);
						this.allFieldsMap.put(ri.get(i), md);
					}
				} catch (Exception e) {
					// campos que não puderam ser lidos são ignorados
				}
			}

			// With no configured grid columns, every result column is shown in the grid.
			if (gFields.size() == 0) {
				gFields = WFRData.getAllFields(rs, false);
			}

			for (int i = 0; i < gFields.size(); i++) {
				try {
					if (!WFRData.isBinary(rs, gFields.get(i))) {
						int index = 0;
						// findColumn throws for a name not in the result, and the catch below then
						// records the field in errors.
						if ((index = rs.findColumn(gFields.get(i))) > 0) {
							gFields.set(i, rs.getMetaData().getColumnName(
									index));
						}

						String description = gFields.get(i);

						WFRMetaData md = new WFRMetaData(gFields.get(i),
								description, rs.getMetaData()
										.getColumnDisplaySize(index), p_SQL,
								rs, con_s);

						WFRField field = null;

						String t = rs.getMetaData().getTableName(index);

						if (t == null || t.length() == 0) {
							field = sys.getField(rs.getMetaData().getSchemaName(
									index), md.getConnectionKeyAndTable(),
									md.getField());
						} else {
							String table = t;

							if (con_s.length() > 0
									&& !con_s.equalsIgnoreCase("")) {
								table = con_s + "" + table;
							}

							field = sys.getField(rs.getMetaData().getSchemaName(
									index), table, gFields.get(i));
						}

						if (field != null) {
							description = field.getDescription();
						}

						md.setDescription(description);

						md.setDataType(sys, rs);

						gridFields.add(md);
					}
				} catch (Exception e) {
					errors.add(a.a("") + gFields.get(i) + a.a("") + e.getMessage());
				}
			}

			// Search fields follow the same steps as grid fields, but have no default list, and
			// failures are also logged.
			for (int i = 0; i < sFields.size(); i++) {
				try {
					if (!WFRData.isBinary(rs, sFields.get(i))) {
						int index;
						if ((index = rs.findColumn(sFields.get(i))) > 0) {
							sFields.set(i, rs.getMetaData()
									.getColumnName(index));
						}

						String description = sFields.get(i);

						WFRMetaData md = new WFRMetaData(sFields.get(i),
								description, rs.getMetaData()
										.getColumnDisplaySize(index), p_SQL,
								rs, con_s);

						WFRField field = null;

						String t = rs.getMetaData().getTableName(index);

						if (t == null || t.length() == 0) {
							field = sys.getField(rs.getMetaData().getSchemaName(
									index), md.getConnectionKeyAndTable(),
									md.getField());
						} else {
							String table = t;

							if (con_s.length() > 0
									&& !con_s.equalsIgnoreCase("")) {
								table = con_s + "" + table;
							}

							field = sys.getField(rs.getMetaData().getSchemaName(
									index), table, sFields.get(i));
						}

						if (field != null) {
							description = field.getDescription();
						}

						md.setDescription(description);

						md.setDataType(sys, rs);

						searchFields.add(md);
					}
				} catch (Exception e) {
					errors.add(a.a("")
							+ sFields.get(i) + a.a("") + e.getMessage());
					logger.error("", codeStr, e);
				}
			}

			// Collects every field already bound to an own component, so auto-created components
			// are only made for unbound columns.
			for (int i = 0; i < ownComponents.size(); i++) {
				String[] fields = ownComponents.get(i).getFields();

				for (String field : fields) {
					existingFields.add(field);
				}
			}

			// These locals hide the fields of the same names: from here on, keyFields means result
			// columns that are also columns of the main table, and allFields means every result
			// column.
			List<String> keyFields = new ArrayListCI<String>();
			List<String> allFields = new ArrayListCI<String>();
			List<String> camposTabela = WFRData.getAllFields(table, dbc, false);

			ri = (ArrayList<String>) WFRData.getAllFields(rs, false);
			ri.trimToSize();
			for (int i = 0; i < ri.size(); i++) {
				String field = ri.get(i);
				if (camposTabela.indexOf(field) != -1) {
					keyFields.add(field);
				}

				allFields.add(field);
			}

			// Without configured keys, every main-table column in the result is treated as part of
			// the key.
			if (pKeys.size() == 0) {
				pKeys = keyFields;
			}

			boolean isError = false;

			// Configured keys are renamed to the driver's spelling; a key that cannot be found is
			// logged and removed.
			for (int i = 0; i < pKeys.size(); i++) {
				try {
					int index;
					if ((index = rs.findColumn(pKeys.get(i))) > 0) {
						pKeys.set(i, rs.getMetaData().getColumnName(index));
					}
				} catch (Exception e) {
					logger.error(
							"",
							a.a("")
									+ description + a.a("")
									+ code + a.a("")
									+ pKeys.get(i) + a.a(""),
							e);
					pKeys.remove(pKeys.get(i));
				}
			}

			// If no configured key is left, the main-table columns are used instead.
			if (isError || pKeys.size() == 0) {
				pKeys = keyFields;
			}

			for (int i = 0; i < pKeys.size(); i++) {
				try {
					if (!WFRData.isBinary(rs, pKeys.get(i))) {
						int index = rs.findColumn(pKeys.get(i));

						String description = pKeys.get(i);

						WFRMetaData md = new WFRMetaData(pKeys.get(i),
								description, rs.getMetaData()
										.getColumnDisplaySize(index), p_SQL,
								rs, con_s);

						WFRField field = null;

						String t = rs.getMetaData().getTableName(index);

						if (t == null || t.length() == 0) {
							field = sys.getField(rs.getMetaData().getSchemaName(
									index), md.getConnectionKeyAndTable(),
									md.getField());
						} else {
							String table = t;

							if (con_s.length() > 0
									&& !con_s.equalsIgnoreCase("")) {
								table = con_s + "" + table;
							}

							field = sys.getField(rs.getMetaData().getSchemaName(
									index), table, pKeys.get(i));
						}

						if (field != null) {
							description = field.getDescription();
						}

						md.setDescription(description);

						md.setDataType(sys, rs);

						primaryKeys.add(md);
					}
				} catch (Exception e) {
					errors.add(a.a("")
							+ pKeys.get(i) + a.a("") + e.getMessage());
					logger.error("", sys.getCode(), e);
				}
			}

			// Checks that every key is a result column; at the first missing one, the key list
			// falls back to the main-table columns.
			boolean achou = true;

			for (int i = 0; i < pKeys.size(); i++) {
				try {
					achou = rs.findColumn(pKeys.get(i)) > 0;
				} catch (Exception e) {
					achou = false;
				}

				if (!achou) {
					break;
				}
			}

			if (!achou) {
				pKeys = keyFields;
			}

			// A result column with no component and no binary type gets a generated component. It
			// goes into the first tab in case-insensitive key order, or into lastTabCreated when
			// there are no tabs.
			for (int i = 0; i < allFields.size(); i++) {
				String key = allFields.get(i);

				if (!existingFields
						.contains(allFields.get(i))
						& !WFRData.isBinary(rs, key)) {
					WFRComponent c = new WFRComponent(key, this);
					String aba = lastTabCreated;

					if (tabs.keySet().toArray().length > 0) {
						aba = (String) tabs.keySet().toArray()[0];
					}

					addComponent(c, aba);
					ownComponents.add(c);
				}
			}

			// Repeats the CAMPO normalization so that the generated components are covered too.
			for (int i = 0; i < ownComponents.size(); i++) {
				if (ownComponents.get(i).isDBAware()) {
					String[] fields = ownComponents.get(i).getFields();
					String fs = "";
					for (String field : fields) {
						int index;
						if ((index = ri.indexOf(field) + 1) > 0) {
							fs += a.a("") + rs.getMetaData().getColumnName(index);
						}
					}

					if (fs.length() > 0) {
						ownComponents.get(i).setProperty(ComponentProperty.CAMPO, fs.substring(1));
					}

				}
			}

			// Configures each own component; a failure is formatted into errors and logged, and
			// the loop moves on to the next component.
			for (int i = 0; i < ownComponents.size(); i++) {
				WFRComponent c = ownComponents.get(i);

				try {

					if (c.isCrypt()) {
						hasCrypt = true;
					}

					if (c.isDBAware()) {

						String fields[] = ownComponents.get(i).getFields();

						// The three arrays run parallel to the component's fields, one slot per
						// field index.
						c.setMetaDatas(new WFRMetaData[c.getFields().length]);
						c.setTables(new String[c.getFields().length]);
						c.setDataFields(new WFRField[c.getFields().length]);

						for (int j = 0; j < fields.length; j++) {
							c.getMetaDatas()[j] = new WFRMetaData(
									fields[j],
									fields[j],
									rs.getMetaData().getColumnDisplaySize(
											rs.findColumn(fields[j])), p_SQL,
									rs, con_s);

							c.getMetaDatas()[j].setDataType(sys, rs);

							// The table is taken from the result set, then from the metadata, then
							// from the form's main table, whichever first gives a non-empty name.
							c.getTables()[j] = WFRData.getTable(rs, fields[j]);

							if (c.getTables()[j] == null
									|| c.getTables()[j].length() == 0) {
								c.getTables()[j] = c.getMetaDatas()[j]
										.getTable();

								if (c.getTables()[j] == null
										|| c.getTables()[j].length() == 0) {
									c.getTables()[j] = table;
								}
							}

							int index = rs.findColumn(fields[j]);

							// A field from the dictionary is replaced by cloneObj's result.
							// Without a dictionary entry, a field is built from the column's JDBC
							// type and the component's DESCRICAO.
							c.getDataFields()[j] = sys.getField(rs.getMetaData().getSchemaName(
									index), c.getTables()[j], fields[j]);
							if (c.getDataFields()[j] == null) {
								WFRDataType dt = new WFRDataType(WFRData
										.getIntDataType(rs, fields[j]), sys);

								c.getDataFields()[j] = new WFRField(
										sys,
										c.getProperty(ComponentProperty.DESCRICAO),
										c.getTables()[j],
										fields[j],
										"",
										dt);

							} else {
								c.getDataFields()[j] = c.getDataFields()[j]
										.cloneObj();
							}

							if (c.getDataFields()[j].getDataType() == null) {
								WFRDataType dt = new WFRDataType(WFRData
										.getIntDataType(rs, fields[j]), sys);

								c.getDataFields()[j].setDataType(dt);
							}

							// The SQL type always comes from the live result column, whatever the
							// dictionary says.
							c.getDataFields()[j].getDataType().setSQLType(
									rs.findColumn(fields[j]), rs, sys);

							String def;

							// Only non-empty defaults are applied; the lookup ignores case.
							if ((def = defaults.get(fields[j])) != null
									&& def.length() > 0) {
								c.getDataFields()[j].setDefaultValue(def);
							}

							// Aplica a máscara definida para o campo, se houver

							if (masks.containsKey(fields[j])) {
								String mask;
								if ((mask = masks.get(fields[j])) != null) {
									WFRDataType dt;

									if ((dt = (WFRDataType) sys.getAllDataTypesByName().get(
											mask)) != null) {
										c.getDataFields()[j].getDataType()
												.setFormatMask(
														dt.getPresentationMask());
									} else {
										c.getDataFields()[j].getDataType()
												.setFormatMask(mask);
									}
								}
							}

							/**
							 * Pega a máscara do tipo de dados definido na
							 * propriedade TIPO do componente
							 */
							String dataType;

							WFRDataType dt;
							// Runs after the field mask, so a TIPO that names a known data type
							// overrides both the type and the mask set above.
							if ((dataType = c
									.getProperty(ComponentProperty.TIPO))
									.length() > 0
									&& sys.getAllDataTypesByName()
											.containsKey(dataType)
									&& (dt = (WFRDataType) sys.getAllDataTypesByName().get(
											dataType)) != null) {

								c.getDataFields()[j].getDataType()
										.setType(dataType);

								c.getDataFields()[j].getDataType()
										.setFormatMask(dt.getPresentationMask());
							}

							if (c.getProperty(ComponentProperty.CONTEUDO).equals(
									a.a(""))) {
								c.getDataFields()[j].getDataType()
										.setFormatMask(a.a(""));
							}

							if (c.getProperty(ComponentProperty.CONTEUDO).equals(
									a.a(""))) {
								c.getDataFields()[j].getDataType()
										.setFormatMask(a.a(""));
							}
						}

						if (c.getProperty(ComponentProperty.CONTEUDO).equals(
								a.a(""))) {
							c.setProperty(ComponentProperty.MASCARA_JS,
									WFRDataType.convertStringMask(a.a("")));
						}

						if (c.getProperty(ComponentProperty.CONTEUDO).equals(
								a.a(""))) {
							c.setProperty(ComponentProperty.MASCARA_JS,
									WFRDataType.convertStringMask(a.a("")));
						}

						// The first data field's description, or the component's field when blank,
						// labels every metadata entry of the component, and the component name
						// becomes their grid field.
						String description = c.getDataFields()[0]
								.getDescription();

						if (description.trim().length() == 0) {
							description = c.getField();
						}

						for (int j = 0; j < c.getDataFields().length; j++) {
							c.getMetaDatas()[j].setDescription(description);

							c.getMetaDatas()[j].setGridField(c.getName());
						}

						if (c.getType() == 'Z'
								&& c.getProperty(ComponentProperty.DESCRICAO).trim()
										.length() == 0) {
							c.setProperty(ComponentProperty.DESCRICAO, description);
						}

						// pk is true when any field is outside the main table, and such a
						// component is read-only: fields ID and a joined NOME_CLIENTE make it
						// read-only.
						boolean pk = false;

						for (String field : fields) {
							pk = pk || !keyFields.contains(field);
						}

						// A component is added at most once, at its first main-table field; 'I'
						// also goes to mainImages, and types other than 'Z' and 'I' go to
						// screenEditables.
						for (String field : fields) {
							if (!keyFields.contains(field)) {
								continue;
							}

							mainCom.add(c);

							if (c.getType() == 'I') {
								mainImages.add(c);
							}

							if (c.getType() != 'Z'
									&& c.getType() != 'I') {
								screenEditables.add(c);
							}

							break;
						}

						c.setReadOnly(pk);

						// An auto-increment column makes a still-writable component read-only.
						for (String field : fields) {
							if (!c.isReadOnly()) {
								boolean auto = rs.getMetaData().isAutoIncrement(
										rs.findColumn(field));

								if (auto) {
									c.setReadOnly(auto);
								}
							}
						}

						// A writable component with an updatable field becomes editable. Depending
						// on an advanced system property, whose default differs for legacy
						// systems, required either follows the column's NOT NULL rule or is always
						// true.
						for (String field : fields) {
							if (!c.isReadOnly()) {
								boolean atualizar = updatable.contains(field);

								if (atualizar) {
									if (sys.getAdvancedProperty(a.a(""),
											sys.isLegacy() ? ""
													: a.a(""))
											.equals("")) {
										c.setRequired(WFRData.isNoNull(rs, field));
									} else {

										c.setRequired(true);
									}

									editables.add(c);
									break;
								}
							}
						}
					}

					// SQL metadata is built for every own component, DB-aware or not.
					c.createSQLMetaData(dbc);

				} catch (Exception e) {
					errors.add(Functions.formatHTMLError(e, c, this));
					logger.error("", codeStr, e);
				}
			}

			// Masks are set last, after the data fields and TIPO have been set above.
			defineComponentMask();

		} catch (Exception e) {
			errors.add(Functions.formatHTMLError(e, this));
			logger.error("", codeStr, e);
		} finally {
			DBConnection.close(rs);
		}
	}

	public List<WFRForm> getGrids() {
		return grids;
	}

	/**
	 * Adiciona componente pelo nome do campo e formCode
	 * 
	 * @param c
	 * @param field
	 */
	protected void addComponentByField2(WFRComponent c, String field) {

		// An empty field is ignored. The key uses the component's own form code, which is not
		// always this form's. The list cast works because every list in this map is created here
		// as an ArrayList, and a component is listed at most once per key.
		if (field.length() > 0) {
			field += a.a("") + c.getForm().getCode();

			ArrayList<WFRComponent> l = null;
			if (componentsByField2.containsKey(field)) {
				l = (ArrayList<WFRComponent>) componentsByField2.get(field);
			} else {
				l = new ArrayList<WFRComponent>();
				componentsByField2.put(field, l);
			}

			if (!l.contains(c)) {
				l.add(c);
			}

			l.trimToSize();
		}
	}

	public String getCodeStr() {
		return codeStr;
	}

	public int getReportCode() {
		return reportCode;
	}

	public Map<String, List<WFRComponent>> getComponentsGroupByField() {
		return componentsByField;
	}

	public int getY() {
		return posY;
	}

	public boolean redoAccess() {
		return redoAccess;

	}

	public String getColor() {
		// Cached on the first call, so later changes to the COR property are not seen.
		if (color == null) {
			color = WFRAppearance.getColor(getProperty(ComponentProperty.COR));
		}
		return color;
	}

	public List<WFRMetaData> getSearchFields() {
		return searchFields;
	}

	/**
	 * For each own component whose TIPO names a known data type, a regular expression in the
	 * presentation mask goes to REGULAR_EXPRESSION; otherwise MASCARA_JS is converted according to
	 * CONTENT. CPF and CNPJ flags follow the type name, and the CONTEUDO-specific format masks are
	 * then applied to the component's data fields when it has any.
	 */
	private void defineComponentMask() throws Exception {
		WFRComponent c;
		String dataType;

		for (Iterator<WFRComponent> i = ownComponents.iterator(); i.hasNext();) {

			c = i.next();

			WFRDataType dt;
			Matcher m;
			if ((dataType = c.getProperty(ComponentProperty.TIPO)).length() > 0
					&& sys.getAllDataTypesByName().containsKey(dataType)) {

				/**
				 * Atribui ao componente a expressão regular ou a máscara
				 * gerada a partir da máscara do tipo de dados
				 */
				if ((dt = (WFRDataType) sys.getAllDataTypesByName().get(dataType)) != null) {

					// Group 1 of the shared pattern becomes the component's regular expression,
					// and no JS mask is derived in that case.
					if ((m = WFRDataType.REGULAR_EXPRESSION_PATTERN
							.matcher(dt.getPresentationMask())).find()) {
						c.setProperty(ComponentProperty.REGULAR_EXPRESSION, m.group(1));
					} else {
						/**
						 * Atribui ao componente a máscara numérica, alfanumérica ou
						 * de data em função do tipo de 'CONTEUDO' definido na
						 * janela
						 */
						if (c.getProperty(ComponentProperty.CONTEUDO).equals(
								"")) {
							c.setProperty(
									ComponentProperty.MASCARA_JS,
									WFRDataType.convertNumberMask(dt
											.getPresentationMask()));
						} else if (c.getProperty(ComponentProperty.CONTEUDO).equals(
								a.a(""))) {
							c.setProperty(
									ComponentProperty.MASCARA_JS,
									WFRDataType.convertDateMask(dt
											.getPresentationMask()));
						} else {
							c.setProperty(ComponentProperty.MASCARA_JS, WFRDataType
									.convertStringMask(dt.getPresentationMask()));
						}

					}

					/**
					 * Atribui a máscara do tipo de dados ao componente caso
					 * seja uma máscara digitada.
					 */
					if (dt.getPresentationMask().matches(a.a(""))
							&& !c.getProperty(ComponentProperty.MASCARA_JS).matches(
									a.a(""))) {
						c.setProperty(ComponentProperty.MASCARA_JS, dt.getPresentationMask());
					}

				}

				/**
				 * Define as propriedades CPF e CNPJ conforme o tipo de dados
				 */
				if (dataType.equals(a.a(""))) {
					c.setProperty(ComponentProperty.CPF, "");
				}

				if (dataType.equals(a.a(""))) {
					c.setProperty(ComponentProperty.CNPJ, "");
				}
			}

			// Null in analizeComponents, where no data fields are set before this method runs, so
			// this part then does nothing.
			if (c.getDataFields() != null) {
				for (WFRField field : c.getDataFields()) {
					if (c.getProperty(ComponentProperty.CONTEUDO).equals(
							a.a(""))) {
						field.getDataType().setFormatMask(a.a(""));
					}

					if (c.getProperty(ComponentProperty.CONTEUDO).equals(
							a.a(""))) {
						field.getDataType().setFormatMask(a.a(""));
					}
				}

				if (c.getProperty(ComponentProperty.CONTEUDO).equals(
						a.a(""))) {
					c.setProperty(ComponentProperty.MASCARA_JS,
							WFRDataType.convertStringMask(a.a("")));
				}

				if (c.getProperty(ComponentProperty.CONTEUDO).equals(
						a.a(""))) {
					c.setProperty(ComponentProperty.MASCARA_JS,
							WFRDataType.convertStringMask(a.a("")));
				}
			}

		}
	}

	/**
	 * Returns ownComponents; the allComponents field is a separate list.
	 */
	public List<WFRComponent> getAllComponents() {
		return ownComponents;
	}

	abstract protected void updateLog(boolean logable, DBConnection conn)
			throws Exception;

	public Map<String, WFRTab> getTabs() {
		return tabs;
	}

	/**
	 * Recurses through getSubForms, which is empty until processRecursiveForms has run, so before
	 * that only this form is visited. The fields list carries field-plus-form-code keys across the
	 * whole walk.
	 */
	private void fillComponents(List<WFRComponent> c, List<String> fields,
			WFRForm f) {
		List<WFRComponent> cs;

		if ((cs = f.getScreenEditableComponents()) != null && !cs.isEmpty()) {
			for (WFRComponent c1 : cs) {
				for (String field : c1.getFields()) {
					String fi = field + a.a("") + c1.getForm().getCode();

					if (!fields.contains(fi)) {
						fields.add(fi);
						c.add(c1);
					}
				}
			}
		}

		if (f.hasSubForms()) {
			for (WFRForm f1 : f.getSubForms()) {
				fillComponents(c, fields, f1);
			}
		}
	}

	/**
	 * Rebuilds sortedTabs in the tab map's key order and does not sort it by WFRTab order as
	 * create does.
	 */
	public void processForm() {
		this.sortedTabs = new ArrayList<WFRTab>(tabs.values());
	}

	public boolean getIMGUtil() {
		return img_util;
	}

	/** Cria formulário baseado em um código */
	public WFRForm(WFRSystem sys, DBConnection con, int i) throws Exception {
		allFields = new ArrayList<WFRMetaData>();
		allFieldsMap = new TreeMap<String, WFRMetaData>(
				String.CASE_INSENSITIVE_ORDER);

		this.components = new TreeMap<String, WFRComponent>(
				String.CASE_INSENSITIVE_ORDER);
		this.componentsByField = new TreeMap<String, List<WFRComponent>>(
				String.CASE_INSENSITIVE_ORDER);
		this.componentsByField2 = new TreeMap<String, List<WFRComponent>>(
				String.CASE_INSENSITIVE_ORDER);
		this.componentsByName = new TreeMap<String, WFRComponent>(
				String.CASE_INSENSITIVE_ORDER);
		this.defaults = new TreeMap<String, String>(
				String.CASE_INSENSITIVE_ORDER);
		this.details = new HashMap<WFRForm, WFRComponent>();
		this.editables = new ArrayList<WFRComponent>();
		this.errors = new ArrayList<Object>();
		this.fieldsToUpdate = new ArrayListCI<String>();
		this.formProperties = new WebrunProperties();
		this.gFields = new ArrayListCI<String>();
		this.gridFields = new ArrayList<WFRMetaData>();
		this.grids = new ArrayList<WFRForm>();
		this.img_save_more = true;
		this.img_log = true;
		this.img_default_values = true;
		this.keyFields = new ArrayListCI<String>();
		this.mainCom = new ArrayList<WFRComponent>();
		this.mainImages = new ArrayList<WFRComponent>();
		this.invisibles = new ArrayList<WFRComponent>();
		this.masks = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		this.ownComponents = new ArrayList<WFRComponent>();
		this.parameters = new ArrayListCI<String>();
		this.pKeys = new ArrayListCI<String>();
		this.primaryKeys = new ArrayList<WFRMetaData>();
		this.recursiveGrids = new ArrayList<WFRForm>();
		this.recursiveSubForms = new ArrayList<WFRForm>();
		this.reportCode = -1;
		this.screenEditables = new ArrayList<WFRComponent>();
		this.searchFields = new ArrayList<WFRMetaData>();
		this.sFields = new ArrayListCI<String>();
		this.sortedTabs = new ArrayList<WFRTab>();
		this.SQL = "";
		this.subForms = new ArrayList<WFRForm>();
		this.table = "";
		this.tabs = new TreeMap<String, WFRTab>(String.CASE_INSENSITIVE_ORDER);
		this.updatable = new ArrayListCI<String>();
		this.lastTabCreated = DEFAULT_TAB_NAME;
		this.db = con;
		this.sys = sys;

		code = i;
		this.resources = sys.getResources();
		this.formProperties = createFormProperties();
		create(formProperties);
	}

	/**
	 * The height is the largest bottom edge (y plus height) among the components, with 20 added to
	 * each when tabs are shown: y 100 and height 30 give 150. The result is 0 when there are no
	 * components, and once positive it is cached.
	 */
	public int getComponentsMinAreaHeight() {
		if (componentsMinAreaHeight <= 0) {
			boolean abas = Functions.stringToBoolean(getProperty(ComponentProperty.ABAS));

			for (Iterator<String> j = getComponents().keySet().iterator(); j
					.hasNext();) {
				String k = j.next();
				int h = getComponent(k).getHeight() + getComponent(k).getY();

				if (abas) {
					h += 20;
				}

				if (h > componentsMinAreaHeight) {
					componentsMinAreaHeight = h;
				}
			}
		}
		return componentsMinAreaHeight;
	}

	/**
	 * Used when there is no query. Masks are defined first, then each component builds its SQL
	 * metadata; a component failure is only logged, while a failure to get the connection goes to
	 * errors.
	 */
	protected void analizeComponents() {
		try {
			defineComponentMask();
			String con = getProperty(ComponentProperty.FONTEDEDADOS);

			DBConnection dbc = db.getDBConnection(con);
			WFRComponent c;

			for (int i = 0; i < ownComponents.size(); i++) {
				c = ownComponents.get(i);

				try {
					c.createSQLMetaData(dbc);
				} catch (Exception e) {
					logger.error("", codeStr, e);
				}
			}
		} catch (Exception e) {
			errors.add(Functions.formatHTMLError(e, this));
			logger.error("", codeStr, e);
		}

	}

	public boolean hasCryptComponent() {
		return hasCrypt;
	}

	/**
	 * Updates this form through the subclass's updateLog. When recursive, it also updates each
	 * distinct recursive grid, including grids inside subforms; each grid recurses into its own
	 * nested grids again, so deeper grids can be updated more than once. Subforms themselves are
	 * not updated.
	 */
	public final void setLogable(boolean logable, boolean recursive,
			DBConnection conn) throws Exception {
		this.logable = logable;
		updateLog(logable, conn);

		if (recursive) {
			Iterator<?> it = Functions.extractDistinctList(getRecursiveGrids()).iterator();

			while (it.hasNext()) {
				WFRForm grid = (WFRForm) it.next();
				grid.setLogable(logable, recursive, conn);
			}
		}
	}

	public boolean getIMGLog() {
		return img_log;
	}

	public List<String> getKeyFields() {
		return keyFields;
	}

	/**
	 * Define a propriedade do formulário
	 * 
	 * @param property
	 * @param value
	 */
	public void setProperty(ComponentProperty property, String value) {
		// The value is always stored in formProperties under the property's description, but
		// getProperty reads only formComponent, so it sees the value only when a form component
		// exists.
		if (formComponent != null) {
			formComponent.setProperty(property, value);
		}
		 formProperties.put(property.getDescription(), value);
	}

	public List<WFRComponent> getMainImages() {
		return mainImages;
	}

	public boolean isSystemMainForm() {
		return this.isSystemMainForm;
	}

	public void setOnlyManager(boolean onlyManager) {
		this.onlyManager = onlyManager;
	}

	public List<WFRMetaData> getGridFields() {
		return gridFields;
	}

	public Map<String, WFRComponent> getComponents() {
		return components;
	}

	/**
	 * The width is the largest right edge (x plus width) among the components, cached once
	 * positive.
	 */
	public int getComponentsMinAreaWidth() {
		if (componentsMinAreaWidth <= 0) {
			for (Iterator<String> j = getComponents().keySet().iterator(); j
					.hasNext();) {
				String k = j.next();
				int w = getComponent(k).getWidth() + getComponent(k).getX();

				if (w > componentsMinAreaWidth) {
					componentsMinAreaWidth = w;
				}
			}

		}
		return componentsMinAreaWidth;
	}

	@SuppressWarnings("unchecked")
	public void addComponent(WFRComponent c, String tab) {
		if (tab.length() == 0) {
			tab = lastTabCreated;
		}

		this.lastTabCreated = tab;

		WFRTab wfrTab = null;

		if (tabs.containsKey(tab)) {
			wfrTab = tabs.get(tab);
		} else {
			wfrTab = new WFRTab(tab, resources);
			tabs.put(tab, wfrTab);
		}

		wfrTab.addComponent(c);

		// The component records the tab's order, not its label.
		c.setTab(wfrTab.getOrder());

		String[] fields = c.getFields();

		for (String string : fields) {
			addComponentByField(c, string);
			addComponentByField2(c, string);
		}

		addComponentByName(c, c.getName());

	
		List<String> param = c.getParameters();

		for (int i = 0; i < param.size(); i++) {
			addComponentByField(c, param.get(i));
		}

		components.put(String.valueOf(c.getCode()), c);
		allComponents.add(c);
	}

	public List<String> getExternalFormDependentRules() {
		return externalFormDependentRules;
	}

	public boolean onlyRootManager() {
		return onlyRootManager;
	}

	/** Salva no mapa os GRIDS e subformulários de um formulário */
	private void processRecursiveForms() throws Exception {

		if (formsProcessed) {
			return;
		}
		// Only grids and subForms are cleared; the recursive lists and details keep what a failed
		// earlier scan added, and the deduplication below removes repeats.
		this.grids.clear();
		this.subForms.clear();

		Iterator<WFRComponent> i = this.components.values().iterator();

		while (i.hasNext()) {
			WFRComponent component = i.next();
			WFRForm u;

			if (component.getType() == 'G') {
				u = this.sys.getForm(component
						.getProperty(ComponentProperty.CODIGO_FORM), db);
				this.recursiveGrids.add(u);
				this.recursiveGrids.addAll(u.getRecursiveGrids());
				this.grids.add(u);
			}

			if (component.getType() == 'D') {
				u = this.sys.getForm(component
						.getProperty(ComponentProperty.CODIGO_FORM), db);
				this.recursiveSubForms.add(u);
				this.recursiveSubForms.addAll(u.getRecursiveSubForms());
				this.recursiveGrids.addAll(u.getRecursiveGrids());
				this.details.put(u, component);
				this.subForms.add(u);
			}
		}

		this.recursiveSubForms = Functions.extractDistinctList(this.recursiveSubForms);
		this.recursiveGrids = Functions.extractDistinctList(this.recursiveGrids);

		formsProcessed = true;
	}

	/**
	 * Adiciona componente pelo nome do campo e formCode
	 * 
	 * @param c
	 * @param field
	 */
	@SuppressWarnings("unchecked")
	protected void addComponentByField(WFRComponent c, String field) {
		if (field.length() > 0) {
			field += a.a("") + c.getForm().getCode();

			ArrayList<WFRComponent> l = null;

			if (componentsByField.containsKey(field)) {
				l = (ArrayList<WFRComponent>) componentsByField.get(field);
			} else {
				l = new ArrayList<WFRComponent>();
				componentsByField.put(field, l);
			}

			if (!l.contains(c)) {
				l.add(c);
			}

			l.trimToSize();
		}
	}

	public boolean getIMGSave() {
		return img_save;
	}

	/**
	 * Covers only the non-blob columns of the query's result; null for unknown fields or forms
	 * without SQL.
	 */
	public WFRMetaData getFieldMetaData(String field) {
		return allFieldsMap.get(field);
	}

	public boolean getIMGAlter() {
		return img_alter;
	}

	public boolean getIMGSaveMore() {
		return this.img_save_more;
	}

	public List<Object> getErrors() {
		return errors;
	}

	public boolean onlyManager() {
		return onlyManager;
	}

	/**
	 * Retorna componente pelo nome
	 * 
	 * @param name
	 * @param formCode
	 * @return
	 */
	public WFRComponent getComponentByName(String name, String formCode) {
		return this.componentsByName.get(name + a.a("") + formCode);
	}

	public List<WFRTab> getSortedtabs() {
		return sortedTabs;
	}

	public String getSQL() {
		return SQL;
	}

	public WFRForm getForm() {
		return this;
	}

	@SuppressWarnings("unchecked")
	protected void createComponents(List<WFRComponent> lp) throws Exception {
		Iterator<WFRComponent> j;

		for (j = lp.iterator(); j.hasNext();) {
			WFRComponent c = j.next();

			if (c.getType() == 'F') {
				this.formComponent = c;

				this.actions.putAll(c.getAllActions());
				this.formProperties.putAll(c.getComponentProperties());

				break;
			}
		}

		// Discards any tabs created before, so this has to run before components are added by
		// other means.
		tabs = new TreeMap<String, WFRTab>(String.CASE_INSENSITIVE_ORDER);

		List<WFRComponent> withoutTab = new ArrayList<WFRComponent>();

		for (j = lp.iterator(); j.hasNext();) {
			WFRComponent col = j.next();

			if (col.getProperty(ComponentProperty.ABA).length() == 0) {
				withoutTab.add(col);
				continue;
			}

			if (col.getType() != 'F') {
				ownComponents.add(col);
				addComponent(col, col.getProperty(ComponentProperty.ABA));
			}
		}

		// Every component, including the 'F' one, gets this form as parent.
		for (j = lp.iterator(); j.hasNext();) {
			WFRComponent c = j.next();
			c.defineParentForm(this);
		}

		if (withoutTab.size() > 0) {
			for (j = withoutTab.iterator(); j.hasNext();) {
				WFRComponent c = j.next();
				if (c.getType() != 'F') {
					ownComponents.add(c);
					addComponent(c, lastTabCreated);
				}
			}
		}
	}

	public WFRRuleJSManager getRuleJSManager(){
		return ruleJSManager;
	}
	
	public WFRComponent getComponent(String name) {
		return components.get(name);
	}

	public List<String> getFieldsToUpdate() {
		return fieldsToUpdate;
	}

	public boolean getIMGDefaultValues() {
		return img_default_values;
	}

	public void setOnlyRootManager(boolean onlyRootManager) {
		this.onlyRootManager = onlyRootManager;
	}

	public WFRSystem getSystem() {
		return this.sys;
	}

	/**
	 * True when either the guid or the code string is in the system's external form list.
	 */
	public boolean isExternal() {

		return sys.getExternalForms().contains(getGuid())
				|| sys.getExternalForms().contains(getCodeStr());
	}

	public boolean getIMGNext() {
		return img_next;
	}

	public WebrunProperties getFormProperties() {
		return formProperties;
	}

	public boolean getIMGPrevious() {
		return img_previous;
	}

	/**
	 * When the pattern finds a match in the trimmed query, the query is rebuilt from group 1, the
	 * real field names of primaryKeys joined by a.a's result, a.a's result again and group 3, with
	 * group 2 left out. With no match, the result is an empty string.
	 */
	protected String getPrimaryKeysSQL() {
		Pattern p = Pattern.compile(a.a(""),
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(SQL.trim());
		StringBuffer s = new StringBuffer();

		if (m.find()) {

			s.append(m.group(1));

			for (int i = 0; i < primaryKeys.size(); i++) {

				WFRMetaData md = primaryKeys.get(i);

				s.append(md.getRealField());

				if (i != primaryKeys.size() - 1) {
					s.append(a.a(""));
				}
			}

			s.append(a.a(""));
			s.append(m.group(3));
		}

		return s.toString();
	}

	/**
	 * Adiciona componente pelo nome do componente e formCode
	 * 
	 * @param c
	 * @param name
	 */
	protected void addComponentByName(WFRComponent c, String name) {

		// An empty name is ignored, and the first component under a key is kept, so a later
		// same-named component is not reachable through this index.
		if (name.length() > 0) {
			name += a.a("") + c.getForm().getCode();

			if (!componentsByName.containsKey(name)) {
				componentsByName.put(name, c);
			}

		}

	}

	public List<WFRAction> getActions(String type) {
		return actions.get(type);
	}

	public boolean getIMGPrint() {
		return img_print;
	}

	public void setDescription(String d) {
		this.description = d;
	}

	public WFRComponent getComponentByName(String name) {
		return componentsByName.get(name + a.a("") + getCode());
	}

	/**
	 * False for forms that are not external and for external forms whose rule list was never
	 * built.
	 */
	public boolean isExternalFormDependentRule(String rule) {
		if (isExternal()) {
			if (externalFormDependentRules == null) {
				return false;
			}
			return externalFormDependentRules.contains(rule);
		}

		return false;
	}

	public List<WFRComponent> getOwnComponents() {
		return ownComponents;
	}

	public Map<String, String> getDefaultValues() {
		return defaults;
	}

	/**
	 * Returns an empty string until createComponents has found an 'F' component.
	 */
	public String getProperty(ComponentProperty property) {
		if (this.formComponent == null)
			return "";
		return this.formComponent.getProperty(property);
	}

	public boolean getIMGCancel() {
		return img_cancel;
	}

	public boolean getIMGExit() {
		return this.img_exit;
	}

	public int getWidth() {
		return width;
	}

	public List<WFRMetaData> getPrimaryKeys() {
		return primaryKeys;
	}

	/**
	 * Starts from getHeight, which already subtracts 35, then subtracts 42 without navigation and
	 * 20 without tabs, and adds 20 back when navigation is shown without tabs. For a stored 500:
	 * both shown gives 465, navigation without tabs gives 465, tabs without navigation gives 423,
	 * and neither gives 403.
	 */
	public int getWindowHeight() {
		int h = getHeight();

		boolean naveg = Functions.stringToBoolean(getProperty(ComponentProperty.NAVEGACAO));

		if (!naveg) {
			h -= 42;
		}

		boolean abas = Functions.stringToBoolean(getProperty(ComponentProperty.ABAS));

		if (!abas) {
			h -= 20;
		}

		if (naveg && !abas) {
			h += 20;
		}

		return h;
	}
}
