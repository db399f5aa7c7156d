/*
 * Renders a form component as a data grid: it builds an inner HTMLForm over the referenced form's
 * result set, picks which of that form's elements become columns, and prints script lines with
 * headers, per-row values, primary keys, navigation state and conditional colours. navigateResults
 * writes the one-time setup and hands paging to an HTMLNavigation. showResultsTop resets the
 * per-page buffers, showResult fills them once per row, and showResultsDown closes and prints
 * them, so those three must run in that order. Shared state is the lazily built htmlForm and the
 * column lists cached by selectColumns. A GRID_PAI property links the grid to a master grid:
 * searchResults filters by the master's current row, and refreshDependentsGrid redraws child grids
 * after changes.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import unnamed.a;

import wfr.com.WFRAccessPermission;
import wfr.com.WFRAccessUser;
import wfr.com.WFRAppearance;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.com.WFRSystem;
import wfr.database.CachedResultSet;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.RulesFunctions;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.rules.WFRRuleManager;
import wfr.rules.WFRRuleType;
import wfr.sys.Criteria;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.WFRConfig;

public class HTMLGrid extends HTMLElement implements HTMLNavigationShow {
	
	private static final long serialVersionUID = 3798227923424193635L;
	
	/**
	 * Pager built in the constructor with pagingSize rows per page; setPrintWriter keeps its
	 * writer the same as the grid's.
	 */
	private HTMLNavigation nav;
	/**
	 * Rows per page: the PAGINACAO property parsed as an integer when present, otherwise an
	 * integer read from WFRConfig. A non-numeric property makes the constructor throw
	 * NumberFormatException.
	 */
	private int pagingSize;
	/**
	 * Read once from an advanced system property in the constructor and only echoed to the client
	 * in showResultsDown.
	 */
	private boolean execOnChangeOnNavigate;
	/**
	 * True when the PARAMETROS property has any text. innerHTML, setValue and searchResults use it
	 * to decide whether parameter values matter.
	 */
	private boolean hasParams = true;
	/**
	 * When still true at the end of navigateResults, dependent grids are refreshed. searchResults,
	 * innerHTML and refreshPage clear it, so only a plain navigation cascades to children.
	 */
	private boolean forNavigation = true;
	/**
	 * Conditional colour rules parsed from COR_CONDICIONAL at construction and applied row by row
	 * in showResultsDown.
	 */
	private ConditionalColor ccolor;
	/**
	 * Inner form over the referenced form. getCreationForm creates it on first use, searchResults
	 * replaces it with one built from the current criteria, and refresh drops it so it is rebuilt.
	 */
	private HTMLForm htmlForm;
	/**
	 * When set, navigateResults skips the setup script and designJsInit returns at once.
	 * showResultsDown then also prints the focus flag and navigation state.
	 */
	private boolean forInner;
	/**
	 * Accumulated column heights: showResultsTop adds each shown element's height plus 15, and
	 * showResultsDown resets the value to 75.
	 */
	private int th;
	/**
	 * Widest column seen: set to an element's grid width plus 52 when that element is wider than
	 * the current value, and reset to 366 in showResultsDown.
	 */
	private int tw;
	/**
	 * Field names from the COLUNAS property for non-editable grids, or an empty list for editable
	 * ones. An empty list lets every allowed element qualify in nonEditableGridElem.
	 */
	private List<String> showColumns;
	/**
	 * Field-name keys of the shown columns in header order. A name's index here is the column
	 * index that conditional colouring sends to the client.
	 */
	private List<String> showFormColumns;
	/**
	 * Read from EDITAVEL at construction. It switches column selection between editableGridElem
	 * and nonEditableGridElem.
	 */
	private boolean editable;
	/**
	 * When set, searchResults does not filter by the master grid. filter sets it, and setForFilter
	 * sets it from outside.
	 */
	private boolean forFilter;
	/**
	 * When true, searchResults uses the master's current row instead of moving to the first row of
	 * the master's page. refreshDependentsGrid(true) sets it on children.
	 */
	private boolean masterOnCurrent;
	/**
	 * Guard so selectColumns builds the element lists only once per instance.
	 */
	private boolean selected;
	/**
	 * Parsed from PARAMETROS_DOS_EVENTOS. It decides whether getPrimaryKeysArray and
	 * getQueryValuesArray fill their arrays at all.
	 */
	private List<GridEventParam> eventParams;
	/**
	 * Result-set row number of the last row passed to showResult, printed in showResultsDown.
	 */
	private int lastGridRowNo;
	/**
	 * Every element of the inner form, possibly reordered by user grid settings outside
	 * development mode. Drives gridValues collection and the column loops.
	 */
	private List<HTMLElement> formElements;
	/**
	 * Elements chosen as columns by selectColumns. They still pass through showElement before
	 * being drawn.
	 */
	private List<HTMLElement> gridElements;
	/**
	 * Component type codes accepted as grid cells. The list is static and shared by all grids, and
	 * it is handed to every HTMLForm built here through setAllowedComponets.
	 */
	public static List<Character> ALLOWED_COMPONENTS = new ArrayList<Character>();
	private WFRForm form;
	/**
	 * Set by searchResults when a master result set existed. Together with masterOnCurrent, it
	 * decides an extra line in showResultsDown.
	 */
	private boolean filteredByMaster;

	static {
		ALLOWED_COMPONENTS.add('E');
		ALLOWED_COMPONENTS.add('C');
		ALLOWED_COMPONENTS.add('H');
		ALLOWED_COMPONENTS.add('K');
		ALLOWED_COMPONENTS.add('M');
		ALLOWED_COMPONENTS.add('Z');
		ALLOWED_COMPONENTS.add('I');
		ALLOWED_COMPONENTS.add('B');
	}

	/**
	 * Reads the component properties once. super must run first because component, system and
	 * request state come from HTMLElement. pagingSize must be settled before nav is built, and
	 * ccolor reads this grid's sys and component.
	 */
	public HTMLGrid(HTMLInterface htmlInterface, WFRData data, WFRSystem system, WFRComponent component, ResultSet headerResultSet, PrintWriter out) throws Exception {
		super(htmlInterface, data, system, component, headerResultSet, out);
		this.masterGridFilter = "";
		this.row = "";
		this.cellColors = new StringBuilder();
		this.onFocus2 = new ArrayList<String>();
		this.onBlur2 = new ArrayList<String>();
		this.scriptPrimayKeys = new StringBuilder();
		this.scriptQueryValues = new StringBuilder();
		this.hasParams = component.getProperty(ComponentProperty.PARAMETROS).length() > 0;
		if (component.getProperty(ComponentProperty.PAGINACAO).length() > 0 && !component.getProperty(ComponentProperty.PAGINACAO).equals(""))
			this.pagingSize = Integer.parseInt(component.getProperty(ComponentProperty.PAGINACAO));
		else
			this.pagingSize = WFRConfig.config().getInt(a.a(""), a.a(""));
		this.nav = new HTMLNavigation(htmlInterface, this, this.pagingSize, data, system, component, headerResultSet, a.a(""), out);
		this.nav.setNavigationType(3);
		this.ccolor = new ConditionalColor();
		this.editable = component.getProperty(ComponentProperty.EDITAVEL).compareToIgnoreCase("") == 0;
		// Parses GRID_PAI into the master grid's name and a filter. The name comes from the first
		// part only, and the filters from all parts are joined with a separator. For example,
		// parts "G1 f1" and "G2 f2" give gridName G1 and filter f1 plus separator plus f2.
		if (component.getProperty(ComponentProperty.GRID_PAI).length() > 0 && !this.forFilter) {
			WFRComponent masterGridComponent = null;
			String gridName = "";
			this.masterGridFilter = "";
			String[] parts = component.getProperty(ComponentProperty.GRID_PAI).split(a.a(""));
			// If splitting yields no parts, the whole property is treated as one part.
			if (parts.length == 0)
				parts = new String[] { component.getProperty(ComponentProperty.GRID_PAI) };
			for (int p = 0; p < parts.length; ++p) {
				String[] inParts = parts[p].split("");
				if (inParts.length > 0) {
					if (gridName.length() == 0)
						gridName = inParts[0].trim();
					if (inParts.length > 1) {
						if (this.masterGridFilter.length() > 0)
							this.masterGridFilter += a.a("");
						this.masterGridFilter += inParts[1].trim();
					}
				}
			}
			// The master is looked up by name on this grid's own form. Later code treats a null
			// masterGridComponent as having no master.
			masterGridComponent = component.getForm().getComponentByName(gridName);
			this.masterGridComponent = masterGridComponent;
		}
		// Either of two advanced properties turns this on. showResult and getRowArray then
		// HTML-escape every cell value.
		this.scriptDisabled = Functions.stringToBoolean(system.getAdvancedProperty(a.a("")))
				|| Functions.stringToBoolean(system.getAdvancedProperty(a.a("")));
		this.eventParams = GridEventParam.asList(component.getProperty(ComponentProperty.PARAMETROS_DOS_EVENTOS));
		this.execOnChangeOnNavigate = Functions.stringToBoolean(system.getAdvancedProperty(a.a("")));
	}

	/**
	 * searchResults uses this on a temporary master grid to position the master's result set.
	 */
	public HTMLNavigation getNavigation() {
		return this.nav;
	}

	/**
	 * Forces the inner form to exist, so paging always reads the result set of the form this grid
	 * shows.
	 */
	@Override
	public ResultSet getNavigationResultSet() throws Exception {
		return this.getCreationForm().getResultSet();
	}

	/**
	 * With forClientInnerHTML, output is switched to an InnerPrintWriter before anything is
	 * written. setPrintWriter also repoints nav. Outside inner mode it writes the grid setup, then
	 * restores a saved row, lets nav page, gathers errors and cascades to dependents.
	 */
	@Override
	public void navigateResults(String codeSystem, boolean forClientGot, boolean forClientInnerHTML) throws Exception {
		if (forClientInnerHTML) {
			this.forInner = true;
			this.setPrintWriter(new InnerPrintWriter(this.out));
		}
		// Ensures htmlForm and form exist, because the setup below reads form codes, permissions
		// and image flags.
		this.getCreationForm();
		if (!this.forInner) {
			StringBuilder scr = new StringBuilder();
			StringBuilder sb = scr;
			
			this.htmlForm.addFormLoadInformations();
			// One script line with the component code, class name, system and form codes,
			// position, size and form code, in that order.
			sb.append(a.a("")).append(this.component.getCode()).append(a.a(""));
			sb.append(this.getClass().getSimpleName()).append(a.a(""));
			sb.append(this.sys.getCode()).append(a.a(""));
			sb.append(this.component.getForm().getCode()).append(a.a(""));
			sb.append(this.component.getCode()).append(a.a(""));
			sb.append(this.getX()).append(a.a(""));
			sb.append(this.getY()).append(a.a(""));
			sb.append(this.getWidth()).append(a.a(""));
			sb.append(this.getHeight()).append(a.a(""));
			sb.append(this.form.getCode());
			sb.append(a.a(""));
			this.out.println(scr);
			this.out.println(a.a("") + this.component.getCode() + a.a("") + this.pagingSize + a.a(""));
			this.out.println(a.a("") + this.component.getCode() + a.a("") + this.form.getGuid() + a.a(""));
			this.out.println(a.a("") + this.component.getCode() + a.a("") + this.form.getWidth() + a.a(""));
			this.out.println(a.a("") + this.component.getCode() + a.a("") + this.form.getHeight() + a.a(""));
			this.out.println(a.a("") + this.component.getCode() + a.a("") + (this.component
					.getProperty(ComponentProperty.EDITAVEL).compareToIgnoreCase("") == 0) + a.a(""));
			this.out.println(a.a("") + this.component.getCode() + a.a("") + (this.component
					.getProperty(ComponentProperty.CHAMA_SUB_FORM).compareToIgnoreCase("") == 0) + a.a(""));
			if (this.isReadOnly())
				this.out.println(a.a("") + this.component.getCode() + a.a(""));
			if (!this.isEnabled())
				this.out.println(a.a("") + this.component.getCode() + a.a(""));
			if (this.component.getProperty(ComponentProperty.PERMITE_ORDENACAO)
					.equalsIgnoreCase(""))
				this.out.println(a.a("") + this.component.getCode() + a.a(""));
			if (this.component.getProperty(ComponentProperty.ALTURA_LINHA).length() > 0
					&& Functions.isNumeric(this.component.getProperty(ComponentProperty.ALTURA_LINHA)))
				this.out.println(a.a("") + this.component.getCode() + a.a("") + this.component
						.getProperty(ComponentProperty.ALTURA_LINHA) + a.a(""));
			if (this.component.getProperty(ComponentProperty.LARGURA_CABECALHO).length() > 0
					&& Functions.isNumeric(this.component.getProperty(ComponentProperty.LARGURA_CABECALHO)))
				this.out.println(a.a("") + this.component.getCode() + a.a("") + this.component
						.getProperty(ComponentProperty.LARGURA_CABECALHO) + a.a(""));
			if (this.component.getProperty(ComponentProperty.TAMANHO_AUTOMATICO)
					.equalsIgnoreCase(a.a("")))
				this.out.println(a.a("") + this.component.getCode() + a.a(""));
			if (this.masterGridComponent != null) {
				this.out.println(a.a("") + this.component.getCode() + a.a("") + this.masterGridComponent.getName()
						+ a.a(""));
				this.out.println(
						a.a("") + this.component.getCode() + a.a("") + this.masterGridFilter + a.a(""));
			}
			// Each flag is 1 or -1. Include, alter and delete are 1 when the user permission and
			// the form's image flag both allow it, or when access type is PERMISSION. For example,
			// getInclude true, getIMGInclude false and another access type gives -1.
			this.out.print(a.a("") + this.component.getCode() + a.a(""));
			this.out.print(
					this.getFormPermission().getInclude() && this.form.getIMGInclude() || this.htmli.getAccess() == AccessType.PERMISSION ? 1 : -1);
			this.out.print(a.a(""));
			this.out.print(
					!this.getFormPermission().getReadOnly() && this.form.getIMGAlter() || this.htmli.getAccess() == AccessType.PERMISSION ? 1 : -1);
			this.out.print(a.a(""));
			this.out.print(
					this.getFormPermission().getDelete() && this.form.getIMGDelete() || this.htmli.getAccess() == AccessType.PERMISSION ? 1 : -1);
			this.out.print(a.a(""));
			// The update flag depends only on the form, not on user permission.
			this.out.print(this.form.getIMGUpdate() ? 1 : -1);
			this.out.println(a.a(""));
			// The same save and cancel flags are written again on a second line with a different
			// prefix.
			this.out.print(a.a("") + this.component.getCode() + a.a(""));
			this.out.print(this.form.getIMGSave() ? 1 : -1);
			this.out.print(a.a(""));
			this.out.print(this.form.getIMGCancel() ? 1 : -1);
			this.out.println(a.a(""));
			this.out.print(a.a("") + this.component.getCode() + a.a(""));
			this.out.print(this.form.getIMGSave() ? 1 : -1);
			this.out.print(a.a(""));
			this.out.print(this.form.getIMGCancel() ? 1 : -1);
			this.out.println(a.a(""));
			// Grid events are registered only with the full setup, not on inner redraws.
			this.designGridEvents();
		}
		// gridEdit saves the pre-edit row under this session key. It is applied once here and
		// removed, so later navigations do not jump back to it.
		if (this.request.getSession().getAttribute(a.a("") + this.component.getCode()) != null) {
			this.htmlForm.absolute((Integer) this.request.getSession().getAttribute(a.a("") + this.component.getCode()));
			this.request.getSession().removeAttribute(a.a("") + this.component.getCode());
		}
		this.nav.navigateResults(this.component.getProperty(ComponentProperty.CODIGO_FORM), codeSystem, 1, this.request);
		// gridElements must already be filled by selectColumns at this point. Errors from the form
		// and from every grid element are merged into this grid's list.
		this.errors.addAll(this.form.getErrors());
		Iterator<HTMLElement> it = this.gridElements.iterator();
		while (it.hasNext()) {
			HTMLElement e = it.next();
			this.errors.addAll(e.getErrors());
		}
		// Skipped when a caller cleared forNavigation, so searches and inner redraws do not
		// refresh children a second time here.
		if (this.forNavigation)
			this.refreshDependentsGrid(false);
	}

	/**
	 * Registers six grid events through designGridEvent, then passes the focus and blur handler
	 * lists through processEvents and then doJsEvent.
	 */
	private void designGridEvents() throws Exception {
		this.designGridEvent(a.a(""), "");
		this.designGridEvent(a.a(""), "");
		this.designGridEvent(a.a(""), "");
		this.designGridEvent(a.a(""), "");
		this.designGridEvent(a.a(""), "");
		this.designGridEvent(a.a(""), "");
		this.processEvents(a.a(""), this.onFocus2);
		this.processEvents(a.a(""), this.onBlur2);
		this.doJsEvent(a.a(""), this.onFocus2);
		this.doJsEvent(a.a(""), this.onBlur2);
	}

	/**
	 * Left empty, so the grid writes no z-index script of its own.
	 */
	@Override
	protected void setZIndexJS() {
	}

	/**
	 * Without repointing nav, navigation output would keep going to the old writer after a switch
	 * to InnerPrintWriter.
	 */
	@Override
	public void setPrintWriter(PrintWriter out) {
		super.setPrintWriter(out);
		this.nav.setPrintWriter(out);
	}

	/**
	 * Resets the per-page buffers and builds the header, width and code arrays for the shown
	 * columns. gridValues gets one list per keyed form element, shown or not, so colour rules can
	 * refer to hidden fields too.
	 */
	@Override
	public void showResultsTop() throws Exception {
		this.selectColumns();
		boolean hasColumn = false;
		this.gridValues = new LinkedHashMap<String, List<Variant>>();
		this.showFormColumns = new ArrayList<String>();
		this.scriptPrimayKeys = new StringBuilder();
		this.scriptPrimayKeys.append(a.a("")).append(this.component.getCode()).append(a.a(""));
		this.scriptQueryValues = new StringBuilder();
		this.scriptQueryValues.append(a.a("")).append(this.component.getCode()).append(a.a(""));
		StringBuilder headers = new StringBuilder();
		headers.append(a.a("")).append(this.component.getCode()).append(a.a(""));
		StringBuilder widths = new StringBuilder();
		widths.append(a.a("")).append(this.component.getCode()).append(a.a(""));
		StringBuilder codes = new StringBuilder();
		codes.append(a.a("")).append(this.component.getCode()).append(a.a(""));
		this.row = "";
		Iterator<HTMLElement> it = this.formElements.iterator();
		while (it.hasNext()) {
			HTMLElement e = it.next();
			// An element's key is its fields joined with a separator, or its DESCRICAO when it has
			// no fields. For example, fields A and B give A, separator, B.
			String formeFieldName = "";
			String[] comp = e.getComponent().getFields();
			String[] fieldNames = comp;
			int count = fieldNames.length;
			int idx = 0;
			for (; idx < count; ++idx) {
				String k = fieldNames[idx];
				if (formeFieldName.length() > 0)
					formeFieldName = formeFieldName.concat(a.a("")).concat(k);
				else
					formeFieldName = k;
			}
			if (formeFieldName == null || formeFieldName.trim().length() == 0)
				formeFieldName = e.getComponent().getProperty(ComponentProperty.DESCRICAO);
			// Elements whose key is blank get no gridValues list, so showResult records nothing
			// for them.
			if (formeFieldName != null && formeFieldName.trim().length() > 0)
				this.gridValues.put(formeFieldName, new LinkedList<Variant>());
			if (this.gridElements.contains(e)) {
				if (this.showElement(e)) {
					// The comparison uses getWidth, but the stored value uses getGridWidth. For
					// example, a grid width of 100 sets tw to 152.
					if (e.getWidth() > this.tw)
						this.tw = e.getGridWidth() + 22 + 15 + 15;
					this.th = this.th + e.getHeight() + 15;
				}
				// The key is rebuilt here for shown elements and stored in showFormColumns. That
				// position becomes the column index used by paintLine methods.
				if (this.showElement(e)) {
					formeFieldName = "";
					String[] shownFields = e.getComponent().getFields();
					int shownCount = shownFields.length;
					for (int f = 0; f < shownCount; ++f) {
						String k = shownFields[f];
						if (formeFieldName.length() > 0)
							formeFieldName = formeFieldName.concat(a.a("")).concat(k);
						else
							formeFieldName = k;
					}
					if (formeFieldName == null || formeFieldName.trim().length() == 0)
						formeFieldName = e.getComponent().getProperty(ComponentProperty.DESCRICAO);
					this.showFormColumns.add(formeFieldName);
					++this.columns;
					// Separators go only between columns, so the first shown column opens each
					// array.
					if (hasColumn) {
						headers.append(a.a(""));
						widths.append(a.a(""));
						codes.append(a.a(""));
						this.row = this.row + a.a("");
					}
					hasColumn = true;
					// The header text is the translated DESCRICAO, escaped for a script string.
					String title = Functions.stringToJs(Functions.translate(e.getComponent()
							.getProperty(ComponentProperty.DESCRICAO), this.component.getForm(),
							this.form.getSystem().getApplicationResources()), true);
					headers.append(a.a("")).append(title).append(a.a(""));
					widths.append(e.getGridWidth());
					codes.append(e.getComponent().getCodeStr());
					this.row = this.row + e.getComponent().getCode() + a.a("");
				}
			}
		}
		headers.append(a.a(""));
		widths.append(a.a(""));
		codes.append(a.a(""));
		this.row = this.row + "";
		this.out.println(headers);
		this.out.println(widths);
		this.out.println(codes);
		// Prints the inner result set's current row number after the header arrays.
		this.out.println(a.a("") + this.component.getCode() + a.a("") + this.htmlForm.getResultSet().getRow()
				+ a.a(""));
		this.out.println(a.a("") + this.component.getCode() + a.a(""));
	}

	/**
	 * Records one result row. rows is incremented first, so row r of a page uses index rows - 1.
	 * Because showResultsTop reset both buffers, their last character tells whether a separator is
	 * needed before this row's entry.
	 */
	@Override
	public void showResult(ResultSet resultSet) throws Exception {
		this.lastGridRowNo = resultSet.getRow();
		++this.rows;
		if (this.scriptPrimayKeys.charAt(this.scriptPrimayKeys.length() - 1) != '[')
			this.scriptPrimayKeys.append(a.a(""));
		this.scriptPrimayKeys.append(this.getPrimaryKeysArray());
		if (this.scriptQueryValues.charAt(this.scriptQueryValues.length() - 1) != '[')
			this.scriptQueryValues.append(a.a(""));
		this.scriptQueryValues.append(this.getQueryValuesArray());
		// ci counts printed rows, so a separator line is written before every row except the
		// first.
		if (this.ci > 0)
			this.out.println(a.a(""));
		this.out.print("");
		boolean firstEl = false;
		int elIndex = -1;
		Iterator<HTMLElement> it = this.formElements.iterator();
		while (it.hasNext()) {
			HTMLElement e = it.next();
			String formeFieldName = "";
			String[] comp = e.getComponent().getFields();
			String[] fieldNames = comp;
			int count = fieldNames.length;
			int idx = 0;
			for (; idx < count; ++idx) {
				String k = fieldNames[idx];
				if (formeFieldName.length() > 0)
					formeFieldName = formeFieldName.concat(a.a("")).concat(k);
				else
					formeFieldName = k;
			}
			if (formeFieldName == null || formeFieldName.trim().length() == 0)
				formeFieldName = e.getComponent().getProperty(ComponentProperty.DESCRICAO);
			// A value is added only while the key's list holds fewer than rows entries. This way
			// two elements sharing a key record one value per row. Strings are trimmed before
			// pooling into a Variant.
			if (formeFieldName != null && formeFieldName.trim().length() > 0) {
				Object val2 = e.getObjectValue();
				if (this.gridValues.get(formeFieldName).size() < this.rows)
					if (val2 != null && val2.getClass() == String.class)
						this.gridValues.get(formeFieldName).add(VariantPool.get(val2.toString().trim()));
					else
						this.gridValues.get(formeFieldName).add(VariantPool.get(val2));
			}
			// elIndex counts only shown columns. getGridShowValue gets the same index that
			// showResultsTop used for the header position.
			if (this.gridElements.contains(e) && this.showElement(e)) {
				++elIndex;
				if (firstEl)
					this.out.print(a.a(""));
				firstEl = true;
				String value;
				// Password fields never send their value; a fixed text is printed instead.
				if (e.getComponent().isPassword())
					value = a.a("");
				else {
					value = e.getGridShowValue(this, this.rows - 1, elIndex);
					if (this.scriptDisabled)
						value = Functions.stringToHTMLString(value);
				}
				// Blank values, or values matching one fixed text, are replaced by a fixed
				// placeholder, so every cell prints something.
				if (value == null || value.trim().length() == 0 || value.trim().equals(a.a("")))
					value = a.a("");
				this.out.print(value);
				// Set once any cell is printed, and reported by showResultsDown.
				this.hasData = true;
			}
		}
		++this.ci;
		this.out.print("");
	}

	/**
	 * Per-page script of primary-key arrays. showResultsTop opens it, showResult appends one entry
	 * per row, and showResultsDown closes and prints it.
	 */
	protected StringBuilder scriptPrimayKeys;
	/**
	 * Per-page script of all-field value arrays, built in the same three steps as
	 * scriptPrimayKeys.
	 */
	protected StringBuilder scriptQueryValues;

	/**
	 * Closes and prints the key and value arrays with the counts of primary keys and of all
	 * fields. It then prints state flags, applies each conditional colour, marks numeric columns,
	 * and resets th and tw for the next page.
	 */
	@Override
	public void showResultsDown() throws Exception {
		this.out.println();
		this.out.println(a.a(""));
		this.scriptPrimayKeys.append(a.a(""));
		this.out.println(this.scriptPrimayKeys);
		this.out.println(
				a.a("") + this.component.getCode() + a.a("") + this.form.getPrimaryKeys().size() + a.a(""));
		this.scriptQueryValues.append(a.a(""));
		this.out.println(this.scriptQueryValues);
		this.out.println(
				a.a("") + this.component.getCode() + a.a("") + this.form.getAllFields().size() + a.a(""));
		// resizable changes only when the form's BARRA_DE_ROLAGEM has text; otherwise it keeps its
		// earlier value.
		if (this.htmlForm.getWFRForm().getProperty(ComponentProperty.BARRA_DE_ROLAGEM).length() > 0)
			this.resizable = this.htmlForm.getWFRForm().getProperty(ComponentProperty.BARRA_DE_ROLAGEM).equalsIgnoreCase("");
		// With a master, the loaded flag comes from the master's result set, which must be a
		// CachedResultSet. It is true when the master has data and is not caching.
		if (this.masterGridComponent != null) {
			ResultSet masterGridResultSet = this.data.getFormResultSet(this.masterGridComponent.getProperty(ComponentProperty.CODIGO_FORM),
					this.request);
			this.out.println(a.a("") + this.component.getCode() + a.a("") + (this.data
					.hasData(masterGridResultSet) && !((CachedResultSet) masterGridResultSet).doCache()) + a.a(""));
		} else
			this.out.println(a.a("") + this.component.getCode() + a.a("") + (this.data
					.hasData(this.rs) && !((CachedResultSet) this.rs)
					.doCache() || !this.component.hasDBAwareParamsDependence()) + a.a(""));
		this.out.println(a.a("") + this.component.getCode() + a.a("") + this.hasData + a.a(""));
		this.out.println(a.a("") + this.component.getCode() + a.a("") + this.lastGridRowNo + a.a(""));
		this.out.println(a.a("") + this.component.getCode() + a.a("") + this.component.getCode() + a.a(""));
		this.out.println(a.a("") + this.component.getCode() + a.a("") + this.component.getCode() + a.a("") + this.component.getCode() + a.a("") + this.component.getCode() + a.a(""));
		this.out.println(
				a.a("") + this.component.getCode() + a.a("") + this.htmlForm.getResultSet().doCache() + a.a(""));
		this.out.println(a.a("") + this.component.getCode() + a.a("") + this.resizable + a.a(""));
		this.out.println(
				a.a("") + this.component.getCode() + a.a("") + this.execOnChangeOnNavigate + a.a(""));
		String advancedValue = this.sys
				.getAdvancedProperty(a.a(""), "");
		boolean advancedFlag = Functions.stringToBoolean(advancedValue);
		this.out.println(a.a("") + this.component.getCode() + a.a("") + advancedFlag + a.a(""));
		if (this.filteredByMaster && !this.masterOnCurrent)
			this.out.println(a.a("") + this.component.getCode() + a.a(""));
		this.out.println(a.a("") + this.component.getCode() + a.a(""));
		// Keys with one prefix name a rule, and all others are expressions. Splitting a key gives
		// the rule or expression and a colour name, which WFRAppearance.getColor resolves. The
		// map's value is the field list that limits the colour to certain columns.
		Iterator<String> keys = this.ccolor.map.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			String[] s;
			if (key.startsWith(a.a(""))) {
				s = key.split(a.a(""));
				// The rule name is the first part with its first 13 characters and last character
				// removed. For example, a 20-character part yields characters 13 to 18.
				String rule = s[0].substring(13, s[0].length() - 1);
				this.paintLineUsingRules(rule, WFRAppearance.getColor(s[1]), this.ccolor.map.get(key));
			} else {
				s = key.split(a.a(""));
				this.paintLineUsingExpression(s[0], WFRAppearance.getColor(s[1]), this.ccolor.map.get(key));
			}
		}
		// Numeric columns and columns of content type 1 get a marker. elIndex must count columns
		// exactly as showResult does, or the marker lands on the wrong column.
		int elIndex = -1;
		Iterator<HTMLElement> elements = this.formElements.iterator();
		while (elements.hasNext()) {
			HTMLElement e = elements.next();
			if (this.gridElements.contains(e) && this.showElement(e)) {
				++elIndex;
				if (e.isNumeric() || e.getContentType() == 1)
					this.out.println(
							a.a("") + this.component.getCode() + a.a("") + elIndex + a.a(""));
			}
		}
		// Inner redraws also print the focus flag and navigation state, because designJsInit does
		// not run for them.
		if (this.forInner) {
			this.out.println(this.cellColors.toString());
			this.out.println(a.a("") + this.component.getCode() + a.a("") + this.notFocusGrid + a.a(""));
			this.checkNavigation();
		} else
			this.out.println(this.cellColors.toString());
		this.th = 75;
		this.tw = 366;
	}

	/**
	 * Runs a full search with no criteria, which draws the grid, and then prints client options.
	 * Two of them come from advanced properties, plus the event parameter list and, under
	 * PERMISSION access, the component description.
	 */
	@Override
	public void designJsObject() throws Exception {
		this.searchResults(null, null, null, false, false);
		boolean firstOption = Functions.stringToBoolean(this.sys.getAdvancedProperty(a.a("")));
		this.out.println(a.a("") + this.component.getCode() + a.a("") + firstOption + a.a(""));
		if (this.htmli.getAccess() == AccessType.PERMISSION)
			this.out.println(a.a("") + this.component.getCode() + a.a("") + Functions.stringToJs(this.component.getDescription())
					+ a.a(""));
		this.out.println(a.a("") + this.component.getCode() + a.a("") + GridEventParam.asStringArray(this.eventParams)
				+ a.a(""));
		boolean secondOption = Functions.stringToBoolean(this.sys.getAdvancedProperty(a.a("")));
		this.out.println(
				a.a("") + this.component.getCode() + a.a("") + secondOption + a.a(""));
		String optionValue = Functions.stringToJs(this.sys.getAdvancedProperty(a.a("")));
		// The last option is printed only when the advanced property yields some text after
		// escaping.
		if (optionValue != null && optionValue.length() > 0)
			this.out.println(
					a.a("") + this.component.getCode() + a.a("") + optionValue + a.a(""));
	}

	/**
	 * Any pending insert or edit is cancelled before re-navigating. forInner skips the setup
	 * script, and forNavigation is cleared so children are not refreshed. forInner is reset
	 * afterwards, so later calls draw the full setup again.
	 */
	public void refreshPage() throws Exception {
		this.getCreationForm();
		this.forInner = true;
		this.forNavigation = false;
		if (this.htmlForm.isInIncludeMode() || this.htmlForm.isInEditMode())
			this.htmlForm.cancelUpdates();
		this.navigateResults(a.a(""), false, true);
		this.checkNavigation();
		this.forInner = false;
	}

	/**
	 * Puts the form into include mode, then draws the editor row. Row -1 skips saving a return
	 * row, and refreshGrid false skips edit().
	 */
	public void getIncludeRow() throws Exception {
		this.getCreationForm();
		this.htmlForm.include();
		this.gridEdit(-1, false);
	}

	/**
	 * True for allowed column types, except buttons and images.
	 */
	public static boolean isCommandAllowed(HTMLElement element) {
		return isAllowed(element) && !(element instanceof HTMLButton) && !(element instanceof HTMLImage);
	}

	/**
	 * Needs form to be set, so callers run getCreationForm first.
	 */
	private WFRAccessPermission getFormPermission() throws Exception {
		return this.sys.getAccess().getFormPermission(this.htmli.getAcessUser(), this.form.getCodeStr());
	}

	/**
	 * True when the element's component type code is in ALLOWED_COMPONENTS.
	 */
	public static boolean isAllowed(HTMLElement element) {
		return ALLOWED_COMPONENTS.contains(element.getComponent().getType());
	}

	public WFRComponent getMasterGridComponent() {
		return this.masterGridComponent;
	}

	public void setForFilter(boolean forFilter) {
		this.forFilter = forFilter;
	}

	public boolean isForFilter() {
		return this.forFilter;
	}

	/**
	 * Runs the search as an inner redraw without master filtering. The searchResults shown returns
	 * true or throws, so dependents are refreshed after every successful filter.
	 */
	public boolean filter(Criteria criteria) throws Exception {
		this.forInner = true;
		this.forFilter = true;
		boolean found = this.searchResults(criteria, false, true);
		if (found)
			this.refreshDependentsGrid(false);
		return found;
	}

	/**
	 * Builds a fresh HTMLGrid for every grid component ('G') on the form that has a GRID_PAI. It
	 * keeps those whose master is this exact component object, redraws each through innerHTML, and
	 * recurses so grids below them follow.
	 */
	public void refreshDependentsGrid(boolean current) throws Exception {
		List<WFRComponent> cs = this.component.getForm().getAllComponents();
		Iterator<WFRComponent> it = cs.iterator();
		while (it.hasNext()) {
			WFRComponent c = it.next();
			if (c.getType() == 'G' && c.getProperty(ComponentProperty.GRID_PAI).length() > 0) {
				HTMLGrid g = new HTMLGrid(this.htmli, this.data, this.sys, c, this.rs, this.out);
				g.setHttpServletRequest(this.request);
				g.setHttpServletResponse(this.response);
				// With current true, children filter by the master's current row rather than the
				// first row of its page.
				if (current)
					g.setMasterOnCurrent(true);
				if (g.getMasterGridComponent() == this.component) {
					g.innerHTML(null, null);
					g.refreshDependentsGrid(current);
				}
			}
		}
	}

	/**
	 * Ignores its arguments. It leaves include mode and, when the inner result set holds cached
	 * updates, writes them through the data connection.
	 */
	@Override
	public void post(boolean option1, boolean option2, int position, WFRForm wfrForm) throws Exception {
		this.includeMode = false;
		this.getCreationForm();
		CachedResultSet cachedResultSet = this.htmlForm.getResultSet();
		if (cachedResultSet != null && cachedResultSet.isCached())
			cachedResultSet.applyCachedUpdates(this.data.connection(), this.out);
	}

	public void setMasterOnCurrent(boolean masterOnCurrent) {
		this.masterOnCurrent = masterOnCurrent;
	}

	public boolean isMasterOnCurrent() {
		return this.masterOnCurrent;
	}

	/**
	 * Redraws when value is null or empty, when the grid has parameters and value differs from one
	 * fixed text, when value equals another fixed text, or when the grid has a master. Otherwise
	 * it does nothing.
	 */
	@Override
	public void innerHTML(WFRPrintWriter javascript, String value) throws Exception {
		if (this.hasParams && value != null && !value.equals(a.a(""))
				|| value == null || value.length() == 0 || value.equals(a.a(""))
				|| this.component.getProperty(ComponentProperty.GRID_PAI).length() > 0) {
			// forNavigation false keeps navigateResults from cascading. notFocusGrid is reported
			// by showResultsDown during this inner redraw.
			this.forNavigation = false;
			this.forInner = true;
			this.notFocusGrid = true;
			this.setPrintWriter(new InnerPrintWriter(this.out));
			this.designJs(false);
			this.checkNavigation();
			this.forInner = false;
			this.out.println(a.a("") + this.component.getCode() + a.a(""));
		}
	}

	public boolean isEditable() {
		return this.editable;
	}

	/**
	 * Qualifies an element for a non-editable grid. Its type must be allowed, and its joined field
	 * key must be in COLUNAS unless that list is empty.
	 */
	private boolean nonEditableGridElem(HTMLElement elem) {
		String formeFieldName = "";
		String[] comp = elem.getComponent().getFields();
		String[] fieldNames = comp;
		int count = fieldNames.length;
		int idx = 0;
		for (; idx < count; ++idx) {
			String k = fieldNames[idx];
			if (formeFieldName.length() > 0)
				formeFieldName = formeFieldName.concat(a.a("")).concat(k);
			else
				formeFieldName = k;
		}
		return ALLOWED_COMPONENTS.contains(elem.getComponent().getType())
				&& (this.showColumns.size() == 0 || this.showColumns.contains(formeFieldName));
	}

	/**
	 * Parses COR_CONDICIONAL line by line. Each line's first token is the key, holding a rule or
	 * expression plus a colour. The optional second token is split into field names, and blank
	 * names are dropped. A repeated key merges its field lists.
	 */
	private class ConditionalColor {
		private Map<String, Collection<String>> map;

		public ConditionalColor() {
			// With the advanced flag, a LinkedHashMap keeps definition order for painting in
			// showResultsDown; a HashMap gives no defined order.
			if (Functions.stringToBoolean(HTMLGrid.this.sys.getAdvancedProperty(a.a("")))) {
				this.map = new LinkedHashMap<String, Collection<String>>();
			} else {
				this.map = new HashMap<String, Collection<String>>();
			}
			StringTokenizer cores = new StringTokenizer(
					HTMLGrid.this.component.getProperty(ComponentProperty.COR_CONDICIONAL), "\n");
			while (cores.hasMoreTokens()) {
				StringTokenizer cls = new StringTokenizer(cores.nextToken(), a.a(""));
				if (cls.hasMoreTokens()) {
					String cor = new String(cls.nextToken());
					Collection<String> category = new ArrayList<String>();
					if (cls.hasMoreTokens()) {
						cls = new StringTokenizer(cls.nextToken(), a.a(""));
						int k = 0;
						while (cls.hasMoreTokens()) {
							String c = cls.nextToken().trim();
							if (c.length() > 0)
								category.add(c);
							++k;
						}
					}
					if (this.map.containsKey(cor)) {
						this.map.get(cor).addAll(category);
					} else {
						this.map.put(cor, category);
					}
				}
			}
		}
	}

	/**
	 * Needs at least one gridValues key, and takes the row count from the first key's list. For
	 * each row it substitutes every variable's value into the expression and prints a conditional
	 * colour call. An empty field list colours without a column list.
	 */
	private void paintLineUsingExpression(String expression, String color, Collection<String> fields) {
		String[] variables = this.gridValues.keySet().toArray(new String[0]);
		Integer rows = this.gridValues.get(variables[0]).size();
		String cols = "";
		// cols lists the indexes of shown columns named in fields. For example, columns [A, B, C]
		// and fields {C, A} give separator, 0, separator, 2.
		for (int i = 0; i < this.showFormColumns.size(); ++i)
			if (fields.contains(this.showFormColumns.get(i)))
				cols = cols + a.a("") + i;
		// Stops when fields are named but none is shown, so the colour never reaches the whole row
		// by accident.
		if (fields.size() != 0 && cols.length() <= 0)
			return;
		for (int r = 0; r < rows; ++r) {
			String expr = Functions.normalizeExpression(expression);
			String[] names = variables;
			int count = names.length;
			int idx;
			for (idx = 0; idx < count; ++idx) {
				String v = names[idx];
				String rep = a.a("").concat(v).concat(a.a(""));
				// A placeholder is replaced only when the raw expression mentions the name and the
				// normalized expression holds its wrapped form. The value is inserted in its JS
				// literal form.
				if (expression.contains(v) && expr.contains(rep))
					expr = expr.replace(rep,
							a.a("").concat(this.gridValues.get(v).get(r).toJS()).concat(a.a("")));
			}
			this.out.println(a.a("").concat(expr).concat(a.a("")));
			this.out.println(a.a("") + this.component.getCode() + a.a("") + r + a.a("")
					.concat(color).concat(a.a("")).concat(cols).concat(a.a("")));
			this.out.println(a.a(""));
		}
	}

	/**
	 * Posts the edited row, prints it back with its keys and query values, and then refreshes
	 * children. On any failure it prints an error line for this grid and rethrows.
	 */
	public void postUpdates() throws Exception {
		try {
			this.getCreationForm();
			// Read before posting, and used afterwards to print the insert-only line.
			boolean inInsert = this.htmlForm.isInIncludeMode();
			this.htmlForm.setHttpServletRequest(this.request);
			this.htmlForm.setHttpServletResponse(this.response);
			this.htmlForm.startModify();
			this.htmlForm.postUpdates(false, false, -1, null, true, true);
			this.htmlForm.end();
			this.selectColumns();
			this.out.println(a.a("") + this.component.getCode() + a.a("") + this.getRowArray()
					+ a.a("") + this.getPrimaryKeysArray() + a.a("")
					+ this.getQueryValuesArray() + a.a(""));
			if (inInsert)
				this.out.println(a.a("") + this.component.getCode() + a.a(""));
			// A request flag with a field code names the element that triggered the post. If that
			// element is an 'H' component, its isDBAware decides whether the full refresh below
			// runs.
			boolean dbAware = true;
			if (Boolean.valueOf(this.request.getParameter(a.a("")))) {
				String field = this.request.getParameter(a.a(""));
				if (field != null && field.length() > 0) {
					Iterator<HTMLElement> it = this.htmlForm.getElements().iterator();
					while (it.hasNext()) {
						HTMLElement e = it.next();
						if (e.getComponent().getType() == 'H' && e.getComponent().getCodeStr().equals(field)) {
							dbAware = e.getComponent().isDBAware();
							break;
						}
					}
				}
			}
			// Conditional colours are computed for a whole page in showResultsDown. So when the
			// grid has them and nothing is cached, the page is redrawn and the cursor returned to
			// its row.
			if (dbAware && !this.htmlForm.getResultSet().isCached() && this.component.getProperty(ComponentProperty.COR_CONDICIONAL).length() > 0) {
				int row = this.htmlForm.getResultSet().getRow();
				this.refreshPage();
				if (row > 0)
					this.htmlForm.getResultSet().absolute(row);
			}
			this.refreshDependentsGrid(true);
		} catch (Exception e2) {
			this.out.println(a.a("") + this.component.getCode() + a.a(""));
			throw e2;
		}
	}

	/**
	 * Moves to the row and deletes it, then reads where the cursor now sits. It redraws, restores
	 * that position when positive, and refreshes children with the current master row.
	 */
	public void delete(int row) throws Exception {
		this.getCreationForm();
		this.absolute(this.htmlForm, row);
		this.htmlForm.startModify();
		this.htmlForm.delete();
		this.htmlForm.endDelete();
		row = this.htmlForm.getResultSet().getRow();
		this.refreshPage();
		if (row > 0)
			this.htmlForm.getResultSet().absolute(row);
		this.refreshDependentsGrid(true);
		this.out.println(a.a("") + this.component.getCode() + a.a(""));
	}

	/**
	 * Always runs edit() before drawing the editor row.
	 */
	public void gridEdit(int row) throws Exception {
		this.gridEdit(row, true);
	}

	/**
	 * Saves the current row in session only when editing a real row and nothing is saved yet, so
	 * navigateResults can return to it. Shown columns get editors and dependency handling, and
	 * other elements get hidden fields. The printed code list covers every form element.
	 */
	public void gridEdit(int row, boolean refreshGrid) throws Exception {
		this.getCreationForm();
		if (row != -1 && this.request.getSession().getAttribute(a.a("") + this.component.getCode()) == null)
			this.request.getSession().setAttribute(a.a("") + this.component.getCode(),
					this.htmlForm.getResultSet().getRow());
		if (refreshGrid)
			this.htmlForm.edit();
		this.absolute(this.htmlForm, row);
		this.selectColumns();
		StringBuffer newLine = new StringBuffer();
		newLine.append(a.a("") + this.component.getCode() + a.a(""));
		boolean firstEl = true;
		Iterator<HTMLElement> it = this.htmlForm.getElements().iterator();
		while (it.hasNext()) {
			HTMLElement e = it.next();
			if (this.gridElements.contains(e) && this.showElement(e)) {
				e.designJs(false);
				e.handleComponentDependence();
			} else
				e.getHiddenElement().designJs(false);
			if (!firstEl)
				newLine.append(a.a(""));
			firstEl = false;
			newLine.append(a.a("")).append(e.getComponent().getCodeStr());
		}
		newLine.append(a.a(""));
		this.out.println(newLine.toString());
	}

	private void absolute(HTMLForm target, int row) throws Exception {
		target.absolute(row);
	}

	/**
	 * Adds no values unless PRIMARY_KEY_LIST is among the event parameters. Values come from the
	 * inner result set's current row, in primary-key order, with strings trimmed.
	 */
	public String getPrimaryKeysArray() throws Exception {
		List<WFRMetaData> keys = this.form.getPrimaryKeys();
		StringBuilder buf = new StringBuilder();
		buf.append("");
		if (this.eventParams.contains(GridEventParam.PRIMARY_KEY_LIST)) {
			for (int i = 0; i < keys.size(); ++i) {
				WFRMetaData meta = keys.get(i);
				if (i != 0)
					buf.append(a.a(""));
				Object val = this.htmlForm.getResultSet().getObject(meta.getField());
				if (val instanceof String)
					val = val.toString().trim();
				buf.append(VariantPool.get(val).toJS());
			}
		}
		buf.append("");
		return buf.toString();
	}

	/**
	 * Like getPrimaryKeysArray, but covers every field of the form and depends on
	 * QUERY_VALUES_LIST.
	 */
	public String getQueryValuesArray() throws Exception {
		List<WFRMetaData> fields = this.form.getAllFields();
		StringBuilder buf = new StringBuilder();
		buf.append("");
		if (this.eventParams.contains(GridEventParam.QUERY_VALUES_LIST)) {
			boolean first = true;
			Iterator<WFRMetaData> it = fields.iterator();
			while (it.hasNext()) {
				WFRMetaData meta = it.next();
				if (first)
					first = false;
				else
					buf.append(a.a(""));
				Object val = this.htmlForm.getResultSet().getObject(meta.getField());
				if (val instanceof String)
					val = val.toString().trim();
				buf.append(VariantPool.get(val).toJS());
			}
		}
		buf.append("");
		return buf.toString();
	}

	/**
	 * Formats the current row's cells as showResult does, with the row index taken from the result
	 * set's current row minus one. It iterates gridElements only and records nothing in
	 * gridValues.
	 */
	public String getRowArray() throws Exception {
		StringBuffer newLine = new StringBuffer();
		newLine.append("");
		boolean firstEl = false;
		int elIndex = -1;
		Iterator<HTMLElement> it = this.gridElements.iterator();
		while (it.hasNext()) {
			HTMLElement e = it.next();
			if (this.showElement(e)) {
				++elIndex;
				if (firstEl)
					newLine.append(a.a(""));
				firstEl = true;
				String value;
				if (e.getComponent().isPassword())
					value = a.a("");
				else {
					int rowNo = this.htmlForm.getResultSet().getRow();
					value = e.getGridShowValue(this, rowNo - 1, elIndex);
					if (this.scriptDisabled)
						value = Functions.stringToHTMLString(value);
				}
				if (value == null || value.trim().length() == 0 || value.trim().equals(a.a("")))
					value = a.a("");
				newLine.append(value);
			}
		}
		newLine.append("");
		return newLine.toString();
	}

	/**
	 * Moves the inner result set to the row and prints its cells, keys and query values on three
	 * lines.
	 */
	public void getRow(int row) throws Exception {
		this.getCreationForm();
		this.absolute(this.htmlForm, row);
		this.selectColumns();
		this.out.println(a.a("") + this.component.getCode() + a.a("") + this.getRowArray()
				+ a.a(""));
		this.out.println(a.a("") + this.component.getCode() + a.a("")
				+ this.getPrimaryKeysArray() + a.a(""));
		this.out.println(a.a("") + this.component.getCode() + a.a("")
				+ this.getQueryValuesArray() + a.a(""));
	}

	/**
	 * Closes the form's stored result set and drops htmlForm, so getCreationForm rebuilds both
	 * from fresh data. The grid and its children are then redrawn.
	 */
	@Override
	public void refresh() throws Exception {
		this.data.closeFormResultSet(this.component.getProperty(ComponentProperty.CODIGO_FORM), null);
		this.htmlForm = null;
		this.getCreationForm();
		this.innerHTML(null, null);
		this.refreshDependentsGrid(false);
	}

	/**
	 * Builds gridElements and formElements once. Non-editable grids keep allowed elements from
	 * COLUNAS and set their tab index. Editable grids keep allowed non-'Z' elements after sorting.
	 * The chosen list is also stored in session under the form GUID and component name.
	 */
	private void selectColumns() throws Exception {
		if (this.selected)
			return;
		this.htmlForm.createElements();
		List<HTMLElement> formelementos = this.htmlForm.getElements();
		List<HTMLElement> elementos = new ArrayList<HTMLElement>(formelementos.size());
		if (!this.editable) {
			this.showColumns = Functions.stringToList(
					this.component.getProperty(ComponentProperty.COLUNAS), "\n");
			for (int i = 0; i < formelementos.size(); ++i) {
				HTMLElement e = formelementos.get(i);
				if (this.nonEditableGridElem(e)) {
					String formeFieldName = "";
					String[] comp = e.getComponent().getFields();
					String[] fieldNames = comp;
					int count = fieldNames.length;
					int idx = 0;
					for (; idx < count; ++idx) {
						String k = fieldNames[idx];
						if (formeFieldName.length() > 0)
							formeFieldName = formeFieldName.concat(a.a("")).concat(k);
						else
							formeFieldName = k;
					}
					elementos.add(e);
					// The tab index is the key's position in COLUNAS, or -1 when absent. For
					// example, COLUNAS lines B and A give field A the index 1.
					e.setTabIndex(this.showColumns.indexOf(formeFieldName));
				}
			}
		} else {
			Collections.sort(formelementos);
			this.showColumns = Collections.emptyList();
			for (int i = 0; i < formelementos.size(); ++i) {
				HTMLElement e = formelementos.get(i);
				if (this.editableGridElem(e))
					elementos.add(e);
			}
		}
		Collections.sort(elementos);
		this.request.getSession().setAttribute(this.form.getGuid() + a.a("") + this.component.getName(),
				elementos);
		this.request.getSession().setAttribute(this.form.getGuid() + a.a(""), "");
		// Outside development mode, both lists pass through the user's stored grid fields for this
		// form and grid.
		if (this.htmli.isDevelopmentMode()) {
			this.gridElements = elementos;
			this.formElements = formelementos;
		} else {
			this.gridElements = this.htmli.getUserInfo().getGridFields(this.form.getGuid()
					+ a.a("") + this.getGridField(), elementos);
			this.formElements = this.htmli.getUserInfo().getGridFields(this.form.getGuid()
					+ a.a("") + this.getGridField(), formelementos);
		}
		this.selected = true;
	}

	/**
	 * An element is drawn only if it is marked for grid display, is visible, and passes the test
	 * for the grid's editable mode.
	 */
	private boolean showElement(HTMLElement el) {
		boolean show = el.getGridShow() && el.isVisible();
		if (this.editable)
			return show && this.editableGridElem(el);
		return show && this.nonEditableGridElem(el);
	}

	private boolean editableGridElem(HTMLElement elem) {
		return ALLOWED_COMPONENTS.contains(elem.getComponent().getType())
				&& elem.getComponent().getType() != 'Z';
	}

	/**
	 * Creates form and htmlForm together on first use. Later calls return the same form until
	 * searchResults replaces it or refresh drops it.
	 */
	public HTMLForm getCreationForm() throws Exception {
		if (this.htmlForm == null) {
			this.form = this.sys.getForm(this.component.getProperty(ComponentProperty.CODIGO_FORM), this.data.connection());
			this.htmlForm = new HTMLForm(this.htmli, this.sys, this.component.getProperty(ComponentProperty.CODIGO_FORM),
					this.data, this.out, false, true, this.request);
			this.htmlForm.setAllowedComponets(HTMLGrid.ALLOWED_COMPONENTS);
			this.htmlForm.setHttpServletRequest(this.request);
			this.htmlForm.setHttpServletResponse(this.response);
		}
		return this.htmlForm;
	}

	@Override
	public void designJsInit(String aux) throws Exception {
		// Inner redraws skip this setup.
		if (this.forInner)
			return;
		boolean customizationDisabled = false;
		if (this.htmli.getAccess() == AccessType.PERMISSION)
			this.out.println(a.a("") + this.component.getCode() + a.a("")
					+ this.form.getDescription() + a.a(""));
		// The component property, when set, decides whether customization is disabled; otherwise
		// an advanced property does. It is always disabled for the default and anonymous users,
		// which are compared by identity.
		if (this.component.getProperty(ComponentProperty.GRADE_DESABILITAR_CUSTOMIZAR_USUARIO).trim()
				.length() > 0)
			customizationDisabled = this.component
					.getPropertyAsBool(ComponentProperty.GRADE_DESABILITAR_CUSTOMIZAR_USUARIO);
		else
			customizationDisabled = Functions
					.stringToBoolean(this.sys.getAdvancedProperty(a.a("")));
		customizationDisabled = (customizationDisabled || (this.data.getUser() == WFRAccessUser.DEFAULT_USER
				|| this.data.getUser() == WFRAccessUser.ANONYMOUS_USER));
		this.out.println(a.a("") + this.component.getCode() + a.a("") + customizationDisabled + a.a(""));
		this.out.println(a.a("") + this.component.getCode() + a.a("") + aux + a.a("")
				+ this.tabable + a.a(""));
		// Report grids do not print navigation state here.
		if (!this.isReport())
			this.checkNavigation();
	}

	/**
	 * Routes one grid event through the inner form's rule script generation, keyed by this
	 * component's code.
	 */
	private void designGridEvent(String event, String defaultRule) throws Exception {
		this.htmlForm.designExecuteRule(defaultRule, a.a("") + this.component.getCode() + a.a("") + event
				+ a.a(""), a.a(""));
	}

	/**
	 * Prints the negation of nav's first, previous, next and last checks, in that order.
	 */
	private void checkNavigation() {
		this.out.println(a.a("") + this.component.getCode() + a.a("") + !this.nav.first() + a.a("")
				+ !this.nav.previous() + a.a("") + !this.nav.next() + a.a("") + !this.nav
				.last() + a.a(""));
	}

	/**
	 * startModify must precede cancelUpdates on the inner form.
	 */
	public void cancelUpdates() throws Exception {
		this.getCreationForm();
		this.htmlForm.startModify();
		this.htmlForm.cancelUpdates();
	}

	@Override
	public void error() throws Exception {
		this.getCreationForm();
		this.htmlForm.error();
	}

	/**
	 * Returns a new list of the shown columns on each call, running selectColumns first if needed.
	 */
	public List<HTMLElement> getSelectedElements() throws Exception {
		this.selectColumns();
		List<HTMLElement> elements = new ArrayList<HTMLElement>(this.gridElements.size());
		Iterator<HTMLElement> it = this.gridElements.iterator();
		while (it.hasNext()) {
			HTMLElement e = it.next();
			if (this.showElement(e))
				elements.add(e);
		}
		return elements;
	}

	/**
	 * Cached updates are discarded before ending the form. The form's stored result set is then
	 * closed, so the next access reloads from the database.
	 */
	@Override
	public void end() throws Exception {
		this.getCreationForm();
		CachedResultSet cachedResultSet = this.htmlForm.getResultSet();
		boolean wasCached = false;
		if (cachedResultSet != null && cachedResultSet.isCached()) {
			cachedResultSet.cleanCachedUpdates();
			wasCached = true;
		}
		this.htmlForm.end();
		if (wasCached)
			this.data.closeFormResultSet(this.htmlForm.getWFRForm().getCodeStr(), null);
	}

	/**
	 * Returns false without doing anything.
	 */
	@Override
	public boolean setValue(String value) throws Exception {
		return false;
	}

	/**
	 * JS rules are emitted as client script per row: variable assignments, the rule call, and then
	 * a colour call with the result. Other rules are loaded once and run on the server for every
	 * row, each call inside a started and committed transaction.
	 */
	private void paintLineUsingRules(String ruleName, String color, Collection<String> fields)
			throws Exception {
		// The reduced name is used only in the client call. isJSRule and getRuleClass get the name
		// as given.
		String rule = RulesFunctions.reduceVariable(ruleName);
		String[] variables = this.gridValues.keySet().toArray(new String[0]);
		Integer rows = this.gridValues.get(variables[0]).size();
		String cols = "";
		for (int i = 0; i < this.showFormColumns.size(); ++i)
			if (fields.contains(this.showFormColumns.get(i)))
				cols = cols + a.a("") + i;
		if (fields.size() != 0 && cols.length() <= 0)
			return;
		if (this.sys.getJSManager().isJSRule(ruleName)) {
			for (int r = 0; r < rows; ++r) {
				this.out.println(a.a("") + this.component.getCode() + a.a("") + r + a.a(""));
				String[] names = variables;
				int count = names.length;
				int idx;
				for (idx = 0; idx < count; ++idx) {
					String n = names[idx];
					this.out.println(a.a("") + this.component.getCode() + a.a("") + r + a.a("") + n + a.a("") + this.gridValues.get(n).get(r).toJS() + a.a(""));
				}
				String ruleContext = a.a("") + this.sys.getCode() + a.a("") + r;
				this.out.println(a.a("") + ruleContext + a.a("") + rule + a.a("") + this.sys.getCode()
						+ a.a("") + this.form.getCodeStr() + a.a("") + this.component.getCode()
						+ a.a("") + r + a.a("") + r + a.a(""));
				this.out.println(a.a("") + ruleContext + a.a(""));
				this.out.println(a.a("") + this.component.getCode() + a.a("") + r + a.a("")
						+ ruleContext + cols + a.a(""));
				this.out.println(a.a("") + ruleContext + a.a(""));
				this.out.println(a.a("") + this.component.getCode() + a.a("") + r + a.a("") + color + a.a("") + cols + a.a(""));
				this.out.println(a.a(""));
			}
		} else {
			WFRFormData data = new WFRFormData((WFRResultSet) this.data.getFormResultSet(this.form.getCodeStr(), this.request),
					this.request, this.form, this.data, this.out);
			WFRRuleClient client = new WFRRuleClient(this.sys, this.data, new WFRPrintWriter(this.out), this.request);
			WFRRuleManager rulesManager = this.sys.getRuleManager();
			WFRRule ruleObject = rulesManager.getRuleClass(ruleName, client, this.data.connection(), data,
					this.htmli.isDevelopmentMode());
			for (int r = 0; r < rows; ++r) {
				Map<String, Variant> resolutionMap = new HashMap<String, Variant>();
				String[] names = variables;
				int count = names.length;
				int idx;
				for (idx = 0; idx < count; ++idx) {
					String n = names[idx];
					resolutionMap.put(n, this.gridValues.get(n).get(r));
				}
				// The rule receives two arguments: a map from every gridValues key to this row's
				// value, and the zero-based row index.
				Variant[] vars = new Variant[2];
				vars[0] = VariantPool.get(resolutionMap);
				vars[1] = VariantPool.get(Integer.valueOf(r));
				this.data.connection().startTransactionIfNecessary();
				Variant result = ruleObject.execute(vars);
				this.data.connection().commitTransaction();
				// A true boolean applies the configured colour. A string result is sent as the
				// colour argument itself, and other result types paint nothing.
				if (result.getType() == WFRRuleType.BOOLEAN) {
					if (result.getBoolean())
						this.out.println(a.a("") + this.component.getCode() + a.a("") + r + a.a("")
								+ color + a.a("") + cols + a.a(""));
				} else if (result.getType() == WFRRuleType.STRING)
					this.out.println(a.a("") + this.component.getCode() + a.a("") + r + a.a("")
							+ result.toJS() + cols + a.a(""));
			}
		}
	}

	@Override
	public boolean setValue(String name, String value) throws Exception {
		// Only fields named in PARAMETROS are set, and only when the header result set has data.
		// It returns true when the stored value changed; for example, 1 to 2 gives true. A null
		// previous value counts as blank.
		if (this.hasParams && this.rs != null && this.data.hasData(this.rs)) {
			Criteria params = new Criteria(this.component.getProperty(ComponentProperty.PARAMETROS));
			if (params.hasValue(name)) {
				String lastValue = this.rs.getString(name);
				if (lastValue == null)
					lastValue = "";
				super.setValue(name, value);
				return !lastValue.equals(this.rs.getString(name));
			}
			return false;
		}
		return false;
	}

	/**
	 * Rebuilds the inner form from PARAMETROS, any extra criteria and the master's current row,
	 * then navigates from the top. A form without a form reference throws. The saved edit row is
	 * dropped first, so the new result set does not jump to it.
	 */
	public boolean searchResults(Criteria criteria, boolean forClientGot, boolean forClientInnerHTML) throws Exception {
		this.forNavigation = false;
		if (!this.component.hasFormReference())
			throw new WFRException(ExceptionMessage.ERROR_ASSOCIATE_COMPONENT_TO_FORM);
		this.request.getSession().removeAttribute(a.a("") + this.component.getCode());
		this.form = this.sys.getForm(this.component.getProperty(ComponentProperty.CODIGO_FORM), this.data.connection());
		ResultSet headerResultSet = null;
		Criteria params = new Criteria(this.component.getProperty(ComponentProperty.PARAMETROS), this.rs, this.data, this.request);
		params.updateFieldsType(this.form);
		if (criteria != null) {
			String key;
			// The loop body assigns key and the update clause then copies that item with its value
			// and type. Extra criteria items are therefore added to the parameters.
			for (Iterator keys = criteria.getKeys(); keys.hasNext(); params.addItem(key, criteria.getItem(key).value, criteria.getItem(key).type))
				key = (String) keys.next();
		}
		if (this.masterGridComponent != null && !this.forFilter) {
			ResultSet masterGridResultSet = this.data.getFormResultSet(this.masterGridComponent.getProperty(ComponentProperty.CODIGO_FORM),
					this.request);
			if (masterGridResultSet != null) {
				HTMLGrid masterGrid = new HTMLGrid(this.htmli, this.data, this.sys, this.masterGridComponent, this.rs,
						this.out);
				boolean empty = false;
				// Outside masterOnCurrent, the master cursor moves to the first row of its page
				// and next() decides whether there is a row. With no master row, the search
				// returns empty data.
				if (!this.masterOnCurrent) {
					masterGrid.getNavigation().gotoFirstFromPage(masterGridResultSet);
					empty = !masterGridResultSet.next();
				} else
					empty = !this.data.hasData(masterGridResultSet);
				if (empty) {
					params.setEmptyData(true);
				} else {
					// Filter values are read from the master's current row, and then the cursor is
					// put back where it was.
					int row = masterGridResultSet.getRow();
					Criteria map = new Criteria(this.masterGridFilter, masterGridResultSet);
					Iterator masterKeys = map.getKeys();
					while (masterKeys.hasNext()) {
						String key = (String) masterKeys.next();
						params.addItem(key, map.getItem(key).value);
					}
					masterGridResultSet.absolute(row);
				}
				this.filteredByMaster = true;
			}
		}
		// A form set to open as a search starts with empty data, except on inner redraws.
		if (this.form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase("") && !this.forInner)
			params.setEmptyData(true);
		this.htmlForm = new HTMLForm(this.htmli, this.sys, this.component.getProperty(ComponentProperty.CODIGO_FORM), this.data,
				this.out, params, false, true, !this.data.isInInsert(this.rs), this.request);
		this.htmlForm.setAllowedComponets(HTMLGrid.ALLOWED_COMPONENTS);
		this.htmlForm.setHttpServletRequest(this.request);
		this.htmlForm.setHttpServletResponse(this.response);
		headerResultSet = this.data.getFormResultSet(this.form.getCodeStr(), this.request);
		// While the header row is being inserted, a parameterized grid caches its changes instead
		// of writing them.
		if (this.data.isInInsert(this.rs) && this.hasParams)
			((CachedResultSet) headerResultSet).setDoCache(true);
		// Rewinds the result set so paging starts at the first row.
		headerResultSet.beforeFirst();
		this.navigateResults(a.a(""), forClientGot, forClientInnerHTML);
		return true;
	}

	/**
	 * Ignores the parameter, operator and value lists and runs the criteria search with no extra
	 * criteria.
	 */
	@Override
	public boolean searchResults(List<String> params, List<String> operators, List<String> values, boolean forClientGot, boolean forClientInnerHTML)
			throws Exception {
		return this.searchResults(null, forClientGot, forClientInnerHTML);
	}

	/**
	 * Filter text built from GRID_PAI and read against the master's row by searchResults.
	 */
	private String masterGridFilter;
	/**
	 * Printed during inner redraws in showResultsDown; innerHTML sets it to true.
	 */
	private boolean notFocusGrid = true;
	private String row;
	/**
	 * Rows shown so far, incremented by showResult. The row index passed to getGridShowValue comes
	 * from it.
	 */
	private int rows;
	private int columns;
	/**
	 * Rows printed so far, used only to place separators between rows.
	 */
	private int ci;
	/**
	 * Focus handlers passed to processEvents and doJsEvent by designGridEvents.
	 */
	List<String> onFocus2;
	/**
	 * Blur handlers, handled the same way as onFocus2.
	 */
	List<String> onBlur2;
	private StringBuilder cellColors;

	private boolean resizable;
	/**
	 * Set in the constructor; when true, cell values are HTML-escaped.
	 */
	private boolean scriptDisabled;
	private boolean hasData;
	private WFRComponent masterGridComponent;
	/**
	 * For each keyed form element, that element's value on each shown row, in row order.
	 * Conditional colour expressions and rules read their variables from here.
	 */
	private Map<String, List<Variant>> gridValues;

}
