/*
 * Renders a database-backed form as an HTML page with JavaScript, and drives record browsing and
 * editing on the ResultSet bound to that form. Each constructor either calls one of the create
 * methods or repeats their setup. That setup looks up the WFRForm, checks the user's permissions,
 * and obtains the ResultSet from a get-data rule, from WFRData's cached copy, or from a fresh
 * query. createElements lazily builds one HTMLElement per permitted component and tab. Navigation,
 * include, edit, postUpdates, delete, cancelUpdates and end move the cursor or change the record
 * state, then forward the same call to every element. design writes the whole page in a fixed
 * order, and innerHTML writes a partial refresh. The static merged and mergedNonWeb flags are
 * shared by every instance and record whether the merged script bundles were already written.
 */
package wfr.sys.HTMLInterface;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.ActionType;
import wfr.com.ImageType;
import wfr.com.WFRAccessPermission;
import wfr.com.WFRAccessUser;
import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRFieldDefaultValue;
import wfr.com.WFRForm;
import wfr.com.WFRMetaData;
import wfr.com.WFRReport;
import wfr.com.WFRSystem;
import wfr.com.WFRTab;
import wfr.database.CachedResultSet;
import wfr.database.DBConnection;
import wfr.database.WFRResultSet;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.rules.RulesFunctions;
import wfr.rules.Variant;
import wfr.rules.WFRAvailableRuleType;
import wfr.rules.WFRRuleType;
import wfr.sys.Criteria;
import wfr.sys.InnerPrintWriter;
import wfr.sys.ResultSetModes;
import wfr.sys.ResultSetProperties;
import wfr.sys.WFRData;
import wfr.sys.WFRFormData;
import wfr.sys.WFRLoader;
import wfr.sys.WFRNavigation;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;
import wfr.util.JS;
import wfr.util.Logger;
import wfr.util.MergeFiles;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class HTMLForm implements ResultSetModes {

	/**
	 * Component types accepted by isAllowedComponent; while null, no type filtering is applied.
	 */
	private List allowedComponents;
	public static final String WEB_PRESENTATION = "";
	protected WFRSystem sys;
	protected HTMLFormSearch search;
	/**
	 * Start timestamp set in each constructor; create and the data-loading constructor subtract it
	 * from the current time to produce loadTime.
	 */
	private long tini;
	protected int tabLeft;
	protected HttpServletRequest request;
	protected String comID;
	/**
	 * Field names a component must be bound to; while null, isAllowedField accepts every
	 * component. Otherwise a component passes only if it is database-aware and every one of its
	 * fields is listed.
	 */
	private List allowedFields;
	/**
	 * Tried last in designExecuteRule, after the literal and non-database-aware patterns; group 1
	 * is a field name resolved to the first component bound to it.
	 */
	private static final Pattern fieldPattern = Pattern
			.compile(a.a(""));
	private static Logger logger = Logger.getLogger(HTMLForm.class);
	/**
	 * Tried first in designExecuteRule; group 1 is literal text that is escaped with
	 * Functions.stringToJs before it is written as a JavaScript argument.
	 */
	private static final Pattern literalPattern = Pattern
			.compile(a.a(""));
	protected WFRForm form;
	/**
	 * Snapshot of editMode taken when the form was created; innerHTML reads it, so later mode
	 * changes on this instance do not affect it.
	 */
	protected boolean wasEditMode;
	/**
	 * Script list merged by designImportLight when the applet flag is set, instead of
	 * DEFAULT_FORM_JS_IMPORT.
	 */
	private static final String[] DEFAULT_REPORT_JS_IMPORT = new String[] { a.a(""), 
		a.a(""),
		a.a(""), 
		a.a(""), 
		a.a(""),
		a.a(""),
		a.a(""), 
		a.a(""), 
		a.a(""),
		a.a(""),
		a.a(""),  
		a.a(""),
		a.a("") };
	protected boolean browseMode;
	private String image;
	protected String url;
	protected boolean filterMode;
	protected boolean inserted;
	/**
	 * Elements per tab, keyed by a fixed prefix plus the tab's hashCode; designJsTabs rebuilds the
	 * same key to fetch a tab's elements, so both places must build it the same way.
	 */
	protected Map<String, List<HTMLElement>> tabs;
	protected Criteria filter;
	/**
	 * Read from configuration during creation. When true, doMergeImports emits each script
	 * separately and writes no merged file, and the merged flags are ignored.
	 */
	private boolean DEBUG;
	protected AccessType access = AccessType.NORMAL;
	protected boolean showMenu;
	protected boolean wasIncludeMode;

	/**
	 * Lookup from component to its element, filled with elemsByName in createElements.
	 */
	protected Map<WFRComponent, HTMLElement> elemsByCom;
	private long loadTime;
	/**
	 * Vertical start of the tab area; designJsTabs overwrites it with 3 or adds 20 to it depending
	 * on form properties.
	 */
	protected int tabTop = 42;
	/**
	 * Set by postUpdates on the update path; end calls rs.updateRow() while it is true.
	 */
	protected boolean update;
	/**
	 * Tried second in designExecuteRule; group 1 is a component name, and the argument becomes
	 * that component's code.
	 */
	private static final Pattern fieldNoDBAwarePattern = Pattern
			.compile(a.a(""));
	protected int top;
	protected HTMLAction action;
	/**
	 * Static and shared by every instance and thread: true once the web bundle has been merged, so
	 * later calls skip merging unless DEBUG is set.
	 */
	protected static boolean merged = false;
	/**
	 * Counterpart of merged for the bundle built with web set to false, which is the kind used by
	 * designImportLight.
	 */
	protected static boolean mergedNonWeb = false;
	protected String id;
	protected HttpServletResponse response;
	protected boolean developmentMode;
	protected List<HTMLForm> children;
	protected HTMLInterface htmli;
	public static final String DESKTOP_PRESENTATION = "";
	
	/**
	 * True only while postUpdates or delete has opened a transaction itself; error() uses it to
	 * decide whether to roll back.
	 */
	private boolean transactionStarted;
	protected PrintWriter out;
	protected Map<String, HTMLElement> elemsByName;
	protected boolean include;
	/**
	 * Subset of elements that pass permit, meaning editable input kinds that are not read-only;
	 * sorted by the elements' natural order.
	 */
	protected List<HTMLElement> edtelements;
	/**
	 * JavaScript statements gathered by addOnLoad while components are designed, and written out
	 * by designOnload.
	 */
	protected List<String> onLoad;
	protected boolean includeMode;
	/**
	 * Cast elsewhere to CachedResultSet and WFRResultSet, so whatever is stored here must
	 * implement both.
	 */
	protected ResultSet rs;
	protected boolean editMode;
	/**
	 * Script list merged by designImportLight for ordinary forms.
	 */
	private static final String[] DEFAULT_FORM_JS_IMPORT = new String[] {  
		a.a(""),
		a.a(""),
		a.a(""), 
		a.a(""), 
		a.a(""), 
		a.a(""),
		a.a(""), 
		a.a(""), 
		a.a(""),
		a.a(""),
		a.a(""), 
		a.a(""),
		a.a("") };
	protected Resources resources;
	protected WFRData data;
	/**
	 * Set by postUpdates; when true, end cancels and refreshes the row and, after an insert that
	 * asked for it, reopens insert mode.
	 */
	protected boolean refreshData;
	protected int left;
	protected List<HTMLElement> elements;
	protected int mode;
	/**
	 * Blank before a post starts, 'I' for an insert and 'A' for an update; error() cancels row
	 * updates only for 'A', and the value is also the log entry type.
	 */
	protected char type;

	/**
	 * Writes every requested script or stylesheet tag straight to out. Grid CSS is added when all
	 * scripts are imported or a grid element exists, and withOnLoad also emits the merged bundle
	 * through mergeImports.
	 */
	public void designImportFull(boolean withResults, boolean withPrint,
			boolean withOnLoad, boolean applet) {
		if (withResults) {
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
		}

		// elements may still be null if createElements has not run; importGridCss returns false
		// for null, so the grid CSS then depends only on importAllJSScripts.
		boolean importGridCSS = sys.importAllJSScripts() || importGridCss(elements);

		if (importGridCSS) {
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));
		}

		if (withPrint) {
			out.println(a.a("") + JS.getPath(a.a("")) + a.a(""));

			// The rule-functions file and the form's own rule script are written only when the
			// form has a rule JS manager that reports a JS file.
			if (form.getRuleJSManager() != null && form.getRuleJSManager().hasJsFile()) {
				out.println(a.a("")
						+ sys.getFlowMethodsManager().getRulesFunctionsName() + a.a(""));
				out.println(a.a("") + form.getRuleJSManager().getJsName(htmli) + a.a(""));
			}
		}

		// An empty path means no localisation file, so no tag is written.
		String i18n = resources.getI18NFilePath();
		if (i18n.length() > 0) {
			out.println(a.a("") + i18n + a.a(""));
		}

		if (withOnLoad) {
			mergeImports();
		}
	}

	/**
	 * Moves the cursor back one row, makes sure elements exist and are bound to rs, then lets each
	 * element follow the move.
	 */
	public void previous() throws Exception {

		rs.previous();
		createElements();

		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			((HTMLElement) iterator.next()).previous();
		}
	}

	public boolean isInBrowseMode() {
		return browseMode;
	}

	/**
	 * Compares by reference whether the element's component belongs to this form; posting, ending,
	 * deleting and error handling only touch elements that pass.
	 */
	private boolean own(Object object) {
		return ((HTMLElement) object).getComponent().getForm() == form;
	}

	/**
	 * Starts its own transaction, which is committed or rolled back inside the four-argument
	 * delete.
	 */
	public void delete(boolean logInfo, Int logCode, WFRForm form)
			throws Exception {
		delete(logInfo, logCode, form, true);
	}

	/**
	 * The value of rs.next() is captured before the elements move; false means the cursor has gone
	 * past the last row, and the elements still receive next().
	 */
	public boolean next() throws Exception {
		boolean hasNext = rs.next();
		createElements();

		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			((HTMLElement) iterator.next()).next();
		}
		return hasNext;
	}

	/**
	 * Collects the element class names needed for the given components into componentsName,
	 * skipping duplicates. Editable, enabled, writable grids and 'D'-type components that
	 * reference another form are expanded first by recursing into that form's components. This way
	 * the scripts for embedded forms are loaded too, and their names are added before the
	 * referencing component's own name.
	 */
	private void setComponentDependences(
			Collection<WFRComponent> components, List<String> componentsName) throws Exception {
		if (components != null) {
			Iterator itr = components.iterator();
			WFRComponent c;
			while (itr.hasNext()) {
				c = (WFRComponent) itr.next();
				if ((c.getType() == 'G' && c.getPropertyAsBool(ComponentProperty.EDITAVEL) && c.isEnabled()
						&& !c.isReadOnly()) || c.getType() == 'D') {

					if (c.hasFormReference()) {
						// A referenced form that the system cannot find is skipped, and only the
						// outer component's class name is added.
						WFRForm form = sys.getForm(c.getProperty(ComponentProperty.CODIGO_FORM), data.connection());
						if (form != null) {
							setComponentDependences(form.getComponents().values(), componentsName);
						}
					}
				}

				String componentName = HTMLElementFactory.getComponentClassName(c);
				if (!componentsName.contains(componentName)) {
					componentsName.add(componentName);
				}
			}
		}
	}

	/**
	 * Builds the element lists once per instance. Later calls only rebind the existing elements to
	 * the current rs, so delete sets elements to null to force a full rebuild. A component becomes
	 * an element only if it passes both allow checks, belongs to this form, and the factory
	 * returns a non-null element for it.
	 */
	public void createElements() throws Exception {

		if (elements == null) {
			edtelements = new ArrayList<HTMLElement>();
			tabs = new HashMap<String, List<HTMLElement>>();
			elements = new ArrayList<HTMLElement>();
			List sortedTabs = form.getSortedtabs();
			elemsByCom = new HashMap<WFRComponent, HTMLElement>();
			elemsByName = new HashMap<String, HTMLElement>();

			for (int tabCount = 0; tabCount < sortedTabs.size(); tabCount++) {
				WFRTab tab = (WFRTab) (sortedTabs.get(tabCount));
				List<?> components = tab.getComponents();

				List<HTMLElement> tabElements = new ArrayList<HTMLElement>();
				// The key must match the one designJsTabs builds; each tab's list is filled below
				// and then sorted.
				tabs.put(a.a("") + tab.hashCode(), tabElements);

				for (Iterator iterator2 = components.iterator(); iterator2
						.hasNext();) {
					Object component = iterator2.next();
					WFRComponent c = (WFRComponent) component;

					if (isAllowedComponent(c) && isAllowedField(c)) {
						boolean ownComponente = c.getForm() == form;

						HTMLElement element = null;

						// The factory returns null for components that have no HTML element; those
						// are skipped and appear in none of the lists.
						if (ownComponente
								&& (element = HTMLElementFactory.getInstance(
										htmli, data, c, sys, rs, out)) != null) {

							elemsByName.put(c.getName(), element);
							elemsByCom.put(c, element);

							// New elements inherit the current offsets, parent, request and
							// response; later setter calls on the form push changes to the
							// existing elements.
							element.setOffSetTop(top);
							element.setOffSetLeft(left);
							element.setParentForm(this);
							element.setHttpServletRequest(request);
							element.setHttpServletResponse(response);
							elements.add(element);
							tabElements.add(element);

							// Only input kinds accepted by permit are treated as editable; others,
							// such as grids, stay out of edtelements even when writable.
							if (permit(element) && !element.isReadOnly()) {
								edtelements.add(element);
							}
						}
					}
				}

				Collections.sort(tabElements);
			}

			Collections.sort(edtelements);

			// Detail grids are placed after their master grid
			Collections.sort(elements, new Comparator<HTMLElement>() {

				@Override
				public int compare(HTMLElement element1, HTMLElement element2) {

					if ((element1 instanceof HTMLGrid)
							&& (element2 instanceof HTMLGrid)) {

						HTMLGrid grid1 = (HTMLGrid) HTMLGrid.class
								.cast(element1);
						HTMLGrid grid2 = (HTMLGrid) HTMLGrid.class
								.cast(element2);

						// Example: if grid B's master grid component has the same code as grid A's
						// component, compare(B, A) returns 1 and compare(A, B) returns -1, so B is
						// placed after A. Pairs without such a link fall back to the elements'
						// natural order.
						if (grid1.getMasterGridComponent() != null
								&& grid1.getMasterGridComponent().getCode() == grid2.getComponent().getCode()) {
							return 1;
						}

						if (grid2.getMasterGridComponent() != null
								&& grid2.getMasterGridComponent().getCode() == grid1.getComponent().getCode()) {
							return -1;
						}
					}

					return element1.compareTo(element2);
				}

			});
		} else {
			// The elements already exist, so only the result set is swapped in, because rs may
			// have been replaced by refresh or navigation calls.
			for (Iterator iterator3 = elements.iterator(); iterator3.hasNext();) {
				HTMLElement element = (HTMLElement) iterator3.next();
				element.setResultSet(rs);
			}
		}

	}

	/**
	 * Resolves the form's own connection from WFRData's connection; transactions are started,
	 * committed and rolled back on it.
	 */
	public DBConnection getConnection() throws Exception {
		return form.getConnection(data.connection());
	}

	/**
	 * Saves the current row as an insert or an update and returns 2 or 1. In order, it checks
	 * access, optionally opens a transaction, saves through WFRData, builds a text describing the
	 * change, writes the log, posts every owned element with the log code, runs the form's rule,
	 * and pushes the row into the cache. Any failure calls error(), which rolls back and resets
	 * element state, and the exception is rethrown without a commit.
	 */
	public int postUpdates(boolean include, boolean forceLog, int logCode,
			WFRForm logForm, boolean startTransaction, boolean refreshData)
			throws Exception {
		verifySecurity();

		int result = 0;
		this.include = false;
		inserted = false;
		this.refreshData = refreshData;

		// Without an explicit log form, log entries are filed under this form.
		if (logForm == null) {
			logForm = form;
		}

		type = ' ';

		transactionStarted = false;
		if (startTransaction) {
			getConnection().startTransaction();
			transactionStarted = true;
		}

		// Refresh mode 1 is set before saving; cancelUpdates later reads it to decide how to
		// restore the cursor after this post.
		ResultSetProperties resultSetProperties = data.getResultSetProperties(rs);
		resultSetProperties.setRefreshMode(1);

		WFRFormData formData = null;
		try {

			// An insert only keeps the caller's include flag; end later uses it to reopen insert
			// mode for the next record.
			if (data.isInInsert(rs)) {
				type = 'I';
				this.include = include;
				formData = data.doInclude(form, (WFRResultSet) rs, request, out, developmentMode);
				inserted = true;
				result = 2;
			} else {
				type = 'A';
				result = 1;
				formData = data.doUpdate(form, (WFRResultSet) rs, request, out, developmentMode);
				update = true;
			}

			// The row is no longer new once saved, so includeMode is cleared before the elements
			// are rebound.
			includeMode = false;
			createElements();

			StringBuffer text = new StringBuffer();

			// Builds one line per element: for updates, only changed elements, as caption, old
			// value and new value; for inserts, every element bound to a field, as caption and
			// value. Values pass through limitLog, so each one is capped at 200 characters plus a
			// marker.
			for (int index = 0; index < elements.size(); index++) {
				HTMLElement element = (HTMLElement) elements.get(index);

				if (type == 'A') {
					if (element.changed()) {
						if (text.length() > 0) {
							text.append("\n");
						}

						text.append(element.getCaption() + a.a("")
								+ limitLog(element.getOldShowValue()) + a.a("")
								+ limitLog(element.getShowValue()));
					}
				} else if (type == 'I') {
					if (element.getField().length() > 0) {
						if (text.length() > 0) {
							text.append("\n");
						}

						text.append(element.getCaption() + a.a("")
								+ limitLog(element.getShowValue()));
					}
				}
			}

			boolean log = false;

			// Logging applies when the form is loggable or the caller forces it. The entry is
			// written only for inserts or when the result set reports a change, but elements are
			// told to log whenever logging applies.
			if (form.getLogable() || forceLog) {
				if (type == 'I' || ((WFRResultSet) rs).changed()) {
					// doLog returns the code of the new entry, which is handed to each element so
					// their own log lines belong to the same entry.
					logCode = sys.getAccess().doLog(data.connection(), logForm,
							data, new Date(), type, htmli.getUser(), text,
							logCode);
				}
				log = true;
			}

			// Elements post after the main row has been saved and logged, so grids and other
			// dependent data can rely on the saved record.
			for (int index = 0; index < elements.size(); index++) {
				HTMLElement element = (HTMLElement) elements.get(index);
				if (own(element)) {
					element.post(include, log, logCode, logForm);
				}

			}

			if (type == 'I') {
				formData.executeRule("");
			} else if (type == 'A') {
				formData.executeRule("");
			}

			// A cached result set holds the row in memory, so updateRow is needed to store the
			// saved values in the cache.
			if (((CachedResultSet) rs).isCached()) {
				rs.updateRow();
			}

		} catch (Exception exception) {
			// error() must run before rethrowing so the transaction is rolled back and the
			// elements restore their state; the commit below is then skipped.
			error();
			logger.error(htmli.getUser(), sys.getCode(), exception);
			throw exception;
		}

		if (transactionStarted) {
			getConnection().commitTransaction();
		}

		return result;
	}

	public void include() throws Exception {
		include(true);
	}

	/**
	 * Reloads the form's whole data set through WFRData and rebinds this form and its elements to
	 * the new result set.
	 */
	public void refreshAll() throws Exception {
		ResultSet resultSet = data.refreshData(String.valueOf(form.getCode()),
				(WFRResultSet) rs);
		setResultSet(resultSet);
	}

	/**
	 * Writes each element's JavaScript; for elements that remain visible, it also writes a line
	 * prefixed with in that carries the component code, and registers any on-enter calls.
	 */
	public void designJsComponents(String in) throws Exception {
		createElements();

		HTMLElement element;
		for (int count = 0; count < elements.size(); count++) {
			element = elements.get(count);

			element.designJsComponent();

			if (!element.securityPermissionRemoveInvisibleFields()) {
				out.println(in + a.a("") + element.getComponent().getCode()
						+ a.a(""));
				addOnLoad(element);
			}

		}

	}

	/**
	 * Fixed to true, so the search-tab check in designJsTabs depends only on the other conditions.
	 */
	private boolean canNavigate() {
		return true;
	}

	/**
	 * Sets the form up from a named result set held in WFRData under symbol, which refreshPK later
	 * uses to rebuild the form. If the form defines get-data actions, the rule supplies the result
	 * set. Otherwise, with avoidOpen, whatever is cached under the symbol is used as is; without
	 * avoidOpen, the cached set is kept only while the stored filter equals the new one, and any
	 * other case runs a fresh search and stores both the filter and the result set.
	 */
	public void create(HTMLInterface hTMLInterface, WFRSystem system,
			String code, String symbol, WFRData data, PrintWriter out,
			Criteria filter, boolean avoidOpen, HttpServletRequest request)
			throws Exception {
		DEBUG = WFRConfig.config().getBoolean(a.a(""), a.a(""));

		this.comID = symbol;
		this.htmli = hTMLInterface;
		this.id = code;
		this.sys = system;
		this.data = data;
		this.out = out;

		developmentMode = getHTMLInterface().getAccess() == AccessType.DEVELOPMENT;

		resources = Resources.getInstance(request);
		this.request = request;
		top = 0;
		left = 0;
		filterMode = true;

		// A null filter is replaced by the blank criteria so later equals and toString calls have
		// an object.
		if (filter == null) {
			filter = Criteria.BLANK_CRITERIA;
		}
		this.filter = filter;

		this.form = system.getForm(code, data.connection());
		verifySecurity();

		List<?> actions = this.form.getActions(a.a(""));
		if (actions != null) {
			this.rs = onGetDataResultSet(!avoidOpen);
		} else {

			rs = data.getObjectResultSet(symbol);

			if (!avoidOpen) {
				// Reuse the cached result set only while its filter is unchanged
				if (rs != null && data.getFormFilter(code + a.a("") + symbol).equals(filter)) {
					rs = data.getObjectResultSet(symbol);
				} else {

					// The form SQL has system parameters substituted before the search, and the
					// filter's join type decides how the criteria are combined.
					rs = data.search(null, data.parseSystemParams(this.form.getSQL()), filter,
							filter.getJoinType(), false, this.form.getConnection(data.connection()),
							request);
					data.setFormFilter(code + a.a("") + symbol, filter);
					data.setObjectResultSet(symbol, rs);
				}
			}
		}

		// A cursor left after the last row is stepped back onto a row; any exception, including
		// one from a missing result set, is ignored here.
		try {
			if (this.rs.isAfterLast()) {
				this.rs.previous();
			}
		} catch (Exception exception) {
		}

		this.search = new HTMLFormSearch(this, this.rs, system, code, data,
				out, request);
		this.action = new HTMLAction(data, system, this.form, this.rs, null);
		includeMode = data.isInInsert(this.rs);

		// Insert mode and forms that allow neither alteration nor inclusion never start in browse
		// mode.
		if (includeMode || !editable()) {
			browseMode = false;
		}

		loadTime = System.currentTimeMillis() - tini;

	}

	/**
	 * Writes whether first, previous, next and last moves are possible, as computed by
	 * WFRNavigation on rs, followed by the data and filter flags.
	 */
	public void printNavigation() throws Exception {
		WFRNavigation navigation = new WFRNavigation(rs, data);

		out.println(a.a("") + navigation.hasFirst() + a.a(""));
		out.println(a.a("") + navigation.hasPrev() + a.a(""));
		out.println(a.a("") + navigation.hasNext() + a.a(""));
		out.println(a.a("") + navigation.hasLast() + a.a(""));
		out.println(a.a("") + data.hasData(rs) + a.a(""));
		out.println(a.a("") + data.hasData(rs)
				+ a.a(""));
		out.println(a.a("") + filterMode + a.a(""));
	}

	/**
	 * The before and after update, insert and delete client methods share this shape: an opening
	 * line, the JavaScript rule calls designExecuteRule writes for the event, and a closing line.
	 */
	public void afterDeleteClientMethod() throws Exception {
		out.println(a.a(""));
		designExecuteRule("");
		out.println(a.a(""));
	}

	/**
	 * A form counts as editable when it shows the alter or the include button.
	 */
	private boolean editable() {
		return form.getIMGAlter() || form.getIMGInclude();
	}

	/**
	 * Writes the form's code and GUID; in development access it also writes the description and
	 * the measured load time.
	 */
	public void addFormLoadInformations() {
		out.println(a.a("") + form.getCode() + a.a("") + form.getGuid()
				+ a.a(""));

		if (htmli.getAccess() == AccessType.DEVELOPMENT) {
			out.println(a.a("")
					+ Functions.stringToJs(form.getDescription()) + a.a("")
					+ form.getCode() + a.a("") + form.getGuid() + a.a("")
					+ loadTime + a.a(""));
		}
	}

	/**
	 * Joins the values of the form's primary key fields with a separator, in key order. The result
	 * is empty when there is no data or a new row is being inserted. A null value or a failed read
	 * contributes an empty string, so for keys 5 and null the result is 5, the separator, then
	 * nothing.
	 */
	private String primaryKeys() throws Exception {
		List primaryKeys = form.getPrimaryKeys();
		String primaryKey = "";
		if (data.hasData(rs) && !data.isInInsert(rs)) {
			for (int i = 0; i < primaryKeys.size(); i++) {
				if (primaryKey.length() > 0) {
					primaryKey += a.a("");
				}

				String value = "";
				try {
					if (rs.getString(((WFRMetaData) primaryKeys.get(i)).getField()) != null) {
						value = rs.getString(((WFRMetaData) primaryKeys.get(i)).getField());
					}
				} catch (Exception exception) {
				}

				primaryKey += value;
			}
		}

		return primaryKey;
	}

	public int getOffSetLeft() {
		return left;
	}

	/**
	 * Default save: include flag set, no forced log, log code -1, this form as log form, own
	 * transaction, and data refresh at end.
	 */
	public int postUpdates() throws Exception {
		return postUpdates(true, false, -1, null, true, true);
	}

	/**
	 * Pushes the new offset to elements that already exist; elements built later get it in
	 * createElements.
	 */
	public void setOffSetTop(int top) {
		this.top = top;
		if (elements != null) {
			for (int count = 0; count < elements.size(); count++) {
				elements.get(count).setOffSetTop(top);
			}

		}
	}

	/**
	 * elemsByName is only created by createElements, so this requires the elements to have been
	 * built; unlike getElementByCom, it does not build them.
	 */
	public HTMLElement getElementByName(String fieldName) {
		return elemsByName.get(fieldName);
	}

	public void first() throws Exception {
		rs.first();
		createElements();

		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			((HTMLElement) iterator.next()).first();
		}

	}

	/**
	 * Merges a fixed script list as the web bundle; mergeImports calls this only while the web
	 * bundle is not yet merged or DEBUG is set.
	 */
	public synchronized void doMergeImports() {
		String importedScripts[] = {
				a.a(""), a.a(""), a.a(""),
				a.a(""), a.a(""), a.a(""),
				a.a(""), a.a(""), a.a(""), a.a(""),
				a.a(""), a.a(""), a.a(""), a.a(""),
				a.a(""), a.a(""), a.a(""), a.a(""),
				a.a(""), a.a(""), a.a(""),
				a.a(""), a.a(""), a.a(""),
				a.a(""), a.a(""), a.a(""), a.a(""),
				a.a(""), a.a(""), a.a(""),
				a.a(""), a.a(""), a.a(""), a.a(""),
				a.a(""), a.a(""), a.a(""), a.a(""),
				a.a("")
		};

		doMergeImports(importedScripts, null, true);
	}

	public void close() throws Exception {
	}

	/**
	 * Uses row -1 and hides the browser chrome, through the three- and four-argument overloads.
	 */
	public static String getFormOpenCommand(WFRForm form, String criteria) {
		return getFormOpenCommand(form, criteria, -1);
	}

	/**
	 * Refresh mode is untouched here. Result set mode 1 marks the row as being edited, and
	 * endDelete and delete read that mode later.
	 */
	public void edit() throws Exception {
		verifySecurity();
		editMode = true;
		browseMode = false;

		ResultSetProperties resultSetProperties = data
				.getResultSetProperties(rs);
		if (resultSetProperties != null) {
			resultSetProperties.setMode(1);
		}
		createElements();

		if (elements != null) {
			for (int count = 0; count < elements.size(); count++) {
				elements.get(count).edit();
			}

		}
	}

	/**
	 * Combines the form's errors with each element's; before createElements runs, only the form's
	 * errors are returned.
	 */
	public List<Object> getErrors() {
		List errors = new ArrayList();
		errors.addAll(form.getErrors());

		if (elements != null) {
			for (int count = 0; count < elements.size(); count++) {
				errors.addAll(elements.get(count).getErrors());
			}
		}

		return errors;

	}

	private void designFlashInteraction() {
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
	}

	/**
	 * Uses the current filter's text as the criteria for the open command.
	 */
	public String getFormOpenCommand() {
		return getFormOpenCommand(form, filter.toString());
	}

	/**
	 * Writes one JavaScript call for each execute-rule action registered under prop that runs on
	 * the client. The rule counts as a JavaScript rule when the action's explicit parameter says
	 * so; without that parameter, the form's rule JS manager decides. Each call carries the system
	 * code, the form code, the reduced rule name and an argument list, and is wrapped between open
	 * and close. Server-side rules produce no output here.
	 */
	public void designExecuteRule(String prop, String open, String close)
			throws Exception {
		List actions = form.getActions(prop);
		if (actions != null) {
			for (Iterator iterator = actions.iterator(); iterator.hasNext();) {
				WFRAction action = (WFRAction) iterator.next();

				if (action.getCode() == ActionType.EXECUTE_RULE.getCode()) {
					String ruleName = action.getParam(a.a(""));

					boolean js = true;

					String jsParameter = action.getParam(a.a(""));

					if (jsParameter != null && jsParameter.length() > 0) {
						js = jsParameter.equals("");
					} else {
						js = form.getRuleJSManager().isJSRule(ruleName);
					}

					if (js) {
						// The action's parameters are one per line; each becomes one argument in
						// the order given.
						List<String> params = Functions.stringToList(
								action.getParam(a.a("")), "\n",
								a.a(""));

						StringBuilder s = new StringBuilder();
						s.append("");

						Matcher matcher;
						for (Iterator paramsIterator = params.iterator(); paramsIterator
								.hasNext();) {
							String param = (String) paramsIterator.next();

							// A literal becomes an escaped string. A component name becomes that
							// component's code, and a field name becomes the code of the first
							// component bound to it. A name that cannot be resolved writes a fixed
							// placeholder, and a parameter matching no pattern adds nothing but
							// still gets a separator.
							if ((matcher = literalPattern.matcher(param))
									.find()) {
								s.append(a.a("")).append(
										Functions.stringToJs(matcher.group(1)))
										.append(a.a(""));
							} else if ((matcher = fieldNoDBAwarePattern
									.matcher(param)).find()) {
								String fieldName = matcher.group(1);

								WFRComponent cp = form
										.getComponentByName(fieldName);

								if (cp != null) {
									s.append(cp.getCode());
								} else {
									s.append(a.a(""));
								}
							} else if ((matcher = fieldPattern.matcher(param))
									.find()) {

								String fieldName = matcher.group(1);

								if (fieldName.length() > 0) {
									List components = form
											.getComponentsByField2(fieldName);
									if (components != null
											&& !components.isEmpty()
											&& components.get(0) != null) {
										s.append(((WFRComponent) components
												.get(0)).getCode());
									} else {
										s.append(a.a(""));
									}
								} else {
									s.append(a.a(""));
								}
							}

							// Separators go only between arguments, so a single parameter produces
							// no trailing separator.
							if (paramsIterator.hasNext()) {
								s.append(a.a(""));
							}
						}

						s.append("");
						// The rule name is passed through RulesFunctions.reduceVariable so it
						// matches the function name used in the generated rule script.
						out.println(open + a.a("")
								+ sys.getCode() + a.a("") + form.getCode()
								+ a.a("")
								+ RulesFunctions.reduceVariable(ruleName, false)
								+ a.a("") + s + a.a("")
								+ close);
					}
				}
			}

		}
	}

	/**
	 * Builds the elements, then writes the six client event methods in fixed order: before update,
	 * insert, delete, then after update, insert, delete. After them it writes the JavaScript
	 * actions for one event. Finally it writes the record state read by the page script: primary
	 * key, row, skin directory, data, filter, edit and insert flags, plus rule calls when
	 * JavaScript actions exist for that event.
	 */
	public void prepareComponents() throws Exception {
		createElements();
		out.println("");
		out.println(a.a(""));
		beforeUpdateClientMethod();
		beforeInsertClientMethod();
		beforeDeleteClientMethod();
		afterUpdateClientMethod();
		afterInsertClientMethod();
		afterDeleteClientMethod();
		out.println(a.a(""));
		List<String> actions = action
				.getAction(a.a(""),
						WFRAvailableRuleType.JS);

		for (Iterator iterator = actions.iterator(); iterator.hasNext();) {
			String string = (String) iterator.next();
			out.println("  " + string
					+ a.a(""));
		}

		out.println(a.a(""));

		// The key string comes from primaryKeys, so it is empty while inserting or without data.
		out.println(a.a("")
				+ Functions.stringToJs(primaryKeys()) + a.a(""));
		out.println(a.a("") + getRow() + a.a(""));
		out.println(a.a("")
				+ htmli.getSkin().getDir() + a.a(""));
		out.println(a.a("") + data.hasData(rs) + a.a(""));
		out.println(a.a("")
				+ filterMode + a.a(""));
		out.println(a.a("")
				+ data.isInEdit(rs) + a.a(""));
		out.println(a.a("")
				+ data.isInInsert(rs) + a.a(""));
		List<String> jsActions = action.getAction(
				a.a(""), WFRAvailableRuleType.JS);
		if (jsActions.size() > 0) {
			designExecuteRule(a.a(""),
					a.a(""), a.a(""));
		}

		out.println(a.a(""));
		out.println("");
	}

	/**
	 * Removes the current row only when there is data, the result set mode is 0 (the value
	 * cancelUpdates restores), and no insert is pending. The owned elements then finish their own
	 * delete work.
	 */
	public void endDelete() throws Exception {
		ResultSetProperties resultSetProperties = data
				.getResultSetProperties(rs);
		if (data.hasData(rs)) {
			if (resultSetProperties.getMode() == 0) {
				if (!data.isInInsert(rs)) {
					rs.deleteRow();
				}
			}
		}

		createElements();

		for (int count = 0; count < elements.size(); count++) {
			if (own(elements.get(count))) {
				elements.get(count).endDelete();
			}
		}
	}

	public boolean isInEditMode() {
		return editMode;
	}

	/**
	 * Also stores the result set in WFRData under the form code, so later lookups by that code
	 * find this result set, and rebinds the existing elements.
	 */
	public void setResultSet(ResultSet rs) throws Exception {
		this.rs = rs;
		data.setFormResultSet(String.valueOf(form.getCode()), rs);

		if (elements != null) {
			for (int count = 0; count < elements.size(); count++) {
				elements.get(count).setResultSet(rs);
			}

		}
	}

	public void beforeUpdateClientMethod() throws Exception {
		out.println(a.a(""));
		designExecuteRule("");
		out.println(a.a(""));
	}

	/**
	 * Returns true as soon as a memo whose rich-text property is 1 or 2 is found. Detail panels
	 * are searched recursively after building their inner form's elements. A non-numeric,
	 * non-blank property value makes parseInt throw.
	 */
	public boolean findRichText(List<HTMLElement> components) throws Exception {
		for (Iterator iterator = components.iterator(); iterator.hasNext();) {
			HTMLElement element = (HTMLElement) iterator.next();

			if (element instanceof HTMLDetailPanel) {
				HTMLDetailPanel detailPanel = (HTMLDetailPanel) HTMLDetailPanel.class
						.cast(element);
				detailPanel.getCreationForm().createElements();
				if (findRichText(detailPanel.getCreationForm().getElements())) {
					return true;
				}
				continue;
			}

			String richTextValue;
			HTMLMemo memo;
			if (element instanceof HTMLMemo) {
				memo = (HTMLMemo) element;
				richTextValue = memo.getComponent()
						.getProperty(ComponentProperty.TEXTO_RICO).trim();
				if (richTextValue.length() > 0) {
					int index = Integer.parseInt(richTextValue);
					if (index == 1 || index == 2) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Writes the page's on-load script. It handles the request mode (1, 2 or 99 write
	 * mode-specific lines; a missing value counts as 0), the system main form's actions and rule,
	 * and the form's on-load actions and rules. It then writes the collected errors, the queued
	 * onLoad calls, and the script actions of both form and system. It reads elements directly, so
	 * createElements must have run, as design does first.
	 */
	public void designOnload() throws Exception {
		out.println(a.a(""));

		// The mode parameter is parsed as an integer, so a non-numeric value throws before any
		// mode-specific output.
		String mode = request.getParameter(a.a(""));
		if (mode == null) {
			mode = "0";
		}

		switch (Integer.parseInt(mode)) {
		case 1:
			out.println(a.a(""));
			out.println(a.a("") + filterMode + a.a(""));
			break;

		case 2:
			out.println(a.a(""));
			out.println(a.a("") + filterMode + a.a(""));
			break;

		case 99:
			out.println(a.a(""));
			break;

		default:
			break;
		}

		// The system-level actions run only on the system main form and only when the request flag
		// reads as true; a missing flag gives false.
		boolean isSystemMainForm = getWFRForm().isSystemMainForm();
		if (isSystemMainForm) {
			String systemParam = request
					.getParameter(a.a(""));
			boolean runSystemMain = Boolean.valueOf(systemParam).booleanValue();

			if (runSystemMain) {
				HTMLAction systemAction = new HTMLAction(data, sys, sys, null,
						null);
				List<String> sysActions = systemAction
						.getAction(a.a(""),
								WFRAvailableRuleType.JS);
				if (!sysActions.isEmpty()) {
					out.println(a.a(""));
					for (Iterator iterator = sysActions.iterator(); iterator.hasNext();) {
						out.println("  " + (String) iterator.next() + a.a(""));
					}
				}

			}
		}

		// The form's own on-load actions are written after the system's, so system setup runs
		// first on the page.
		List<String> onLoadActions = action.getAction(
				a.a(""), WFRAvailableRuleType.JS);
		if (!onLoadActions.isEmpty()) {
			out.println(a.a(""));
			for (Iterator iterator = onLoadActions.iterator(); iterator.hasNext();) {
				out.println("  " + (String) iterator.next() + a.a(""));
			}
		}

		if (isSystemMainForm) {
			String systemParam = request
					.getParameter(a.a(""));
			boolean runSystemMain = Boolean.valueOf(systemParam).booleanValue();

			// The system's main rule runs only when this form's code equals the form code stored
			// in the system's CODIGO_FORM property; that value must parse as an integer.
			if (runSystemMain) {
				int codForm = Integer.parseInt(sys
						.getProperty(ComponentProperty.CODIGO_FORM));
				if (getWFRForm().getCode() == codForm) {
					htmli.executeRule(sys, a.a(""),
							new WFRFormData(), new InnerPrintWriter(out),
							request, response);
				}
			}
		}

		executeRule(a.a(""));
		executeRule(a.a(""));

		if (htmli.isDevelopmentMode()) {
			out.println(a.a("")
					+ Functions.stringToJs(resources
							.getString(ExceptionMessage.LABEL_LOAD_TIME))
					+ a.a(""));
			out.println(a.a(""));
		}

		out.println(a.a(""));

		// Errors are gathered from the form, each of its subforms and each element, then written
		// as one message call per error; HTMLError entries are formatted with the request's
		// resources.
		List errors = new ArrayList();
		errors.addAll(form.getErrors());

		for (int count = 0; count < form.getSubForms().size(); count++) {
			errors.addAll(((WFRForm) form.getSubForms().get(count)).getErrors());
		}

		for (int count = 0; count < elements.size(); count++) {
			errors.addAll(((HTMLElement) elements.get(count)).getErrors());
		}

		out.println(a.a(""));

		for (Iterator iterator1 = errors.iterator(); iterator1.hasNext();) {
			Object error = iterator1.next();
			if (error instanceof HTMLError) {
				out.println("  "
						+ Functions.getInteractionErrorMessage(
								(HTMLError) error, resources));
			} else {
				out.println("  "
						+ Functions.getInteractionErrorMessage(error
								.toString()));
			}
		}

		out.println(a.a(""));
		out.println(a.a(""));
		if (errors.size() > 0) {
			out.println(a.a(""));
		}

		for (Iterator iterator3 = onLoad.iterator(); iterator3.hasNext();) {
			String getOnLoad = (String) iterator3.next();
			out.println("  " + getOnLoad
					+ a.a(""));
		}

		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));

		// Switches the action helper to rule type 1 to collect script actions, then restores the
		// default so later getAction calls on the shared helper behave normally.
		action.setExecuteRuleType(1);
		List scripts = action.getAction(a.a(""));

		if (!scripts.isEmpty()) {
			out.println(a.a(""));
			for (Iterator iterator2 = scripts.iterator(); iterator2.hasNext();) {
				out.println("  " + (String) iterator2.next() + a.a(""));
			}
		}

		action.setExecuteRuleTypeAsDefault();

		// Same gating as the earlier system block: main form and request flag true, with the rule
		// type switched and restored on a separate HTMLAction.
		boolean isSystemMainForm2 = getWFRForm().isSystemMainForm();
		if (isSystemMainForm2) {
			String systemParam = request
					.getParameter(a.a(""));
			boolean runSystemMain = Boolean.valueOf(systemParam).booleanValue();
			if (runSystemMain) {
				HTMLAction systemAction = new HTMLAction(data, sys, sys, null,
						null);
				systemAction.setExecuteRuleType(1);

				List sysActions = systemAction
						.getAction(a.a(""));
				if (!sysActions.isEmpty()) {
					out.println(a.a(""));
					for (Iterator iterator = sysActions.iterator(); iterator.hasNext();) {
						out.println("  " + (String) iterator.next() + a.a(""));
					}
				}

				systemAction.setExecuteRuleTypeAsDefault();
			}
		}

		out.println(a.a(""));
	}

	/**
	 * Collects script paths in a list instead of writing them. The list, and any component
	 * scripts, are written only when withFetch is true; otherwise the method produces no output.
	 * The applet flag drops the grid CSS and the rule scripts, and selects the report list instead
	 * of the form list for merging.
	 */
	public void designImportLight(boolean withResults,
			boolean withPrint, boolean withFetch,
			boolean applet) {
		List<String> importedScripts = new ArrayList<String>();

		if (withResults) {
			importedScripts.add(JS.getPath(a.a("")));
		}

		// Checked before createElements runs below, so it only sees elements built by an earlier
		// call.
		if (!applet && importGridCss(elements)) {
			importedScripts.add(JS.getPath(a.a("")));
		}

		String i18n = resources.getI18NFilePath();
		if (i18n.length() > 0) {
			importedScripts.add(i18n);
		}

		// Rule support scripts: the generic file, the flow-methods rule functions and this form's
		// rule script, in that order.
		if (!applet) {
			importedScripts.add(JS.getPath(a.a("")));
			importedScripts.add(sys.getFlowMethodsManager()
					.getRulesFunctionsName());
			importedScripts.add(form.getRuleJSManager().getJsName(htmli));
		}

		String path;
		// Elements are built before merging; a failure is only logged so the page can still get
		// its imports.
		if (withFetch) {
			try {
				createElements();
			} catch (Exception exception) {
				logger.error(htmli.getUser(), sys.getCode(), exception);
			}

			// Both lists are merged with withResult false, so they share the non-web flag and
			// bundle; outside DEBUG, mergeImports appends the bundle path to importedScripts.
			if (!applet) {
				mergeImports(DEFAULT_FORM_JS_IMPORT, importedScripts, false);
			} else {
				mergeImports(DEFAULT_REPORT_JS_IMPORT, importedScripts, false);
			}

			for (Iterator iterator = importedScripts.iterator(); iterator
					.hasNext();) {
				path = (String) iterator.next();
				out.println(a.a("")
						+ path + a.a(""));
			}

			// In applet mode a fixed entry is placed first, before the names gathered from the
			// form's components.
			List<String> components = new ArrayList<String>();
			if (applet) {
				components.add(a.a(""));
			}

			try {
				setComponentDependences(getWFRForm().getComponents().values(),
						components);
			} catch (Exception e) {
				logger.error(htmli.getUser(), sys.getCode(), e);
			}

			// WFRLoader turns the collected class names into the full list of component scripts to
			// load, and each is written as a tag.
			List<String> componentsName = WFRLoader
					.getComponentDependences(components);

			for (Iterator iterator2 = componentsName.iterator(); iterator2
					.hasNext();) {
				out.println(a.a("")
						+ JS.getPath(a.a("")
								+ (String) iterator2.next() + a.a("")) + a.a(""));
			}
		}

	}

	/**
	 * Refresh mode 0 tells cancelUpdates to roll back images and cancel row updates, rather than
	 * re-reading the row.
	 */
	public void startModify() throws Exception {
		ResultSetProperties resultSetProperties = data
				.getResultSetProperties(rs);
		resultSetProperties.setRefreshMode(0);

		createElements();

		for (int count = 0; count < elements.size(); count++) {
			elements.get(count).startModify();

		}

	}

	/**
	 * Also updates the search helper, so search must already have been built by create; existing
	 * elements receive the new request as well.
	 */
	public void setHttpServletRequest(HttpServletRequest request) {
		this.request = request;
		search.setRequest(request);
		if (elements != null) {
			for (int count = 0; count < elements.size(); count++) {
				elements.get(count).setHttpServletRequest(request);
			}
		}
	}

	public long getLoadTime() {
		return loadTime;
	}

	/**
	 * Re-reads the current row by primary key. If that fails and there was data, the row no longer
	 * exists, so a message is written and the whole data set is reloaded.
	 */
	public void refreshRow() throws Exception {
		if (!((CachedResultSet) rs).refreshRow(form.getPrimaryKeys(), data,
				form.getSQL(), request)) {
			if (data.hasData(rs)) {
				out.println(a.a("")
						+ Functions
								.stringToJs(resources
										.getString(ExceptionMessage.INFO_DELETED_RECORD_UPDATED_FORM))
						+ a.a(""));
			}

			ResultSet resultSet = data.refreshData(String.valueOf(form.getCode()),
					(WFRResultSet) rs);
			setResultSet(resultSet);
		}
	}

	/**
	 * Writes navigation settings followed by one flag per toolbar button, where 1 shows the button
	 * and -1 hides it. Include, alter and delete need both the user's form permission and the
	 * form's button flag, but PERMISSION access shows them regardless. Print also needs a report
	 * code above 0, and log needs a manager user plus a log table.
	 */
	protected void designJsNavigation() throws Exception {
		out.println(a.a("") + sys.getCode()
				+ a.a("") + form.getCode()
				+ a.a(""));
		out.println(a.a("") + (access == AccessType.DEVELOPMENT) + a.a(""));
		out.println(a.a("") + sys.isEditable() + a.a(""));
		out.println(a.a("") + form.getProperty(ComponentProperty.MODAL).equalsIgnoreCase("")
			+ a.a(""));
		if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
			out.println(a.a(""));
		}

		out.println(a.a(""));

		// Example: a user with include permission on a form whose include button is off gets -1,
		// unless the access type is PERMISSION.
		out.print(a.a("")
					+ (((getFormPermission().getInclude() && form.getIMGInclude()) || htmli.getAccess() == AccessType.PERMISSION) ? 1: -1));
		out.print(a.a("") 
				+ (((!getFormPermission().getReadOnly() && form.getIMGAlter()) || htmli.getAccess() == AccessType.PERMISSION) ? 1: -1));
		out.print(a.a("")
					+ (form.getIMGFirst() ? 1: -1));
		out.print(a.a("")
					+ (form.getIMGPrevious() ? 1: -1));
		out.print(a.a("")
					+ (form.getIMGNext() ? 1 : -1));
		// The last-record button also depends on the search-entry property or the advanced
		// property, besides its own flag.
		out.print(a.a("")
					+ (form.getIMGLast() && (!form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA).equalsIgnoreCase("")
												|| Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")))) ? 1 : -1));
		out.print(a.a("") 
				+ (((getFormPermission().getDelete() && form.getIMGDelete()) || htmli.getAccess() == AccessType.PERMISSION) ? 1: -1));
		out.print(a.a("")
				+ (form.getIMGUpdate() ? 1: -1));
		out.print(a.a("") 
				+ (htmli.isManager() && sys.getAccess().hasLogTable() && form.getIMGLog() ? 1: -1));
		out.print(a.a("")
				+ (form.getIMGDefaultValues() ? 1: -1));
		out.print(a.a("")
				+ (form.getIMGPrint() && form.getReportCode() > 0 ? 1: -1));
		out.print(a.a("")
				+ (form.getIMGHelp() ? 1: -1));
		out.print(a.a("")
				+ (form.getIMGExit() ? 1: -1));
		out.println(a.a(""));
		WFRReport report;
		// Report ID and name are written only when the form has a report code and the system can
		// find that report.
		if ((form.getReportCode() > 0) && (report = sys.getReport(String.valueOf(form.getReportCode()),
									 data.connection())) != null) {
			out.println(a.a("")
					+ report.getID() + a.a(""));
			out.println(a.a("")
					+ report.getName() + a.a(""));
		}

		out.print(a.a("") 
				+ (form.getIMGSave() ? 1: -1));
		out.print(a.a("")
				+ (form.getIMGCancel() ? 1 : -1));
		out.println(a.a(""));

		out.print(a.a("")
				+ (form.getIMGSave() ? 1 : -1));
		out.print(a.a("") 
				+ (form.getIMGCancel() ? 1 : -1));
		out.print(a.a("")
				+ (form.getIMGSaveMore() ? 1 : -1));
		out.println(a.a(""));
	}

	/**
	 * Moves to row (counted from 1) and lets each element follow. A non-positive row or the
	 * current row skips the move, and a pending insert is cancelled first. The cursor is clamped
	 * to the data: with 10 rows, absolute(15) lands after the last row and is moved back to row
	 * 10. The elements still receive 15, not the clamped row.
	 */
	public void absolute(int row) throws Exception {
		if (row > 0 && getRow() != row) {
			if (data.isInInsert(rs)) {
				cancelUpdates();
			}

			// Resetting to before the first row first makes the absolute move start from a known
			// position.
			rs.beforeFirst();
			rs.absolute(row);

			if (rs.isAfterLast()) {
				rs.last();
			}

			if (rs.isBeforeFirst()) {
				rs.first();
			}
		}

		createElements();

		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			((HTMLElement) iterator.next()).absolute(row);
		}

	}

	public List<HTMLElement> getEditableElements() {
		return edtelements;
	}

	/**
	 * Chooses the full or light import path by the system's import-all setting; in the light path,
	 * withOnload controls whether anything is written.
	 */
	public void designImports(boolean withResults, boolean withPrint,
			boolean withOnload, boolean applet) {
		if (sys.importAllJSScripts()) {
			designImportFull(withResults, withPrint, withOnload, applet);
		} else {
			designImportLight(withResults, withPrint, withOnload, applet);
		}
	}

	public WFRForm getWFRForm() {
		return form;
	}

	public boolean isFilterMode() {
		return filterMode;
	}

	/**
	 * Looked up on each call for the current access user and the form code, so callers that need
	 * it twice query it twice.
	 */
	private WFRAccessPermission getFormPermission() throws Exception {

		return sys.getAccess().getFormPermission(htmli.getAcessUser(),
				form.getCodeStr());

	}

	public ResultSetProperties getResultSetProperties() {
		return data.getResultSetProperties(rs);
	}

	public void beforeDeleteClientMethod() throws Exception {
		out.println(a.a(""));
		designExecuteRule("");
		out.println(a.a(""));
	}

	/**
	 * Sets the same defaults as the other constructors, then converts the filter text into
	 * Criteria and delegates to the ten-argument create.
	 */
	public HTMLForm(HTMLInterface hTMLInterface, WFRSystem system, String id,
			WFRData data, PrintWriter out, String filter, boolean showMenu,
			boolean executeGetData, boolean recreateCombo,
			HttpServletRequest request) throws Exception {
		this.access = AccessType.NORMAL;
		this.browseMode = true;
		this.filter = Criteria.BLANK_CRITERIA;
		this.url = "";
		this.children = new ArrayList<HTMLForm>();
		onLoad = new ArrayList<String>();
		tini = System.currentTimeMillis();
		image = "";

		create(hTMLInterface, system, id, data, out, new Criteria(filter),
				showMenu, executeGetData, recreateCombo, request);
	}

	public void setBrowseMode(boolean browseMode) {
		this.browseMode = browseMode;
	}

	/**
	 * Deletes the current record together with the data of its elements. Elements run their own
	 * delete in reverse order, so the detail grids that createElements sorts after their masters
	 * are deleted first. The record text is built and the row deleted only when there is data and
	 * the mode is 0 or 1, which excludes a pending insert. A failure rolls back a transaction
	 * opened here and rethrows; on success the elements are rebuilt against the new current row.
	 */
	public void delete(boolean logChange, Int logCode, WFRForm form,
			boolean startTransaction) throws Exception {
		verifySecurity();
		WFRFormData formData = null;
		transactionStarted = false;
		if (startTransaction) {
			getConnection().startTransaction();
			transactionStarted = true;
		}

		try {
			// Without an explicit form, the log entry is filed under this form.
			if (form == null) {
				form = this.form;
			}

			// A loggable form forces logging even when the caller passed false; the forced value
			// is also passed to the elements.
			if (this.form.getLogable()) {
				logChange = true;
			}

			createElements();

			for (int count = elements.size() - 1; count >= 0; count--) {
				elements.get(count).delete(logChange, logCode, form);
			}

			StringBuffer text = null;

			ResultSetProperties rsp = data.getResultSetProperties(rs);
			if (data.hasData(rs)
					&& (rsp.getMode() == 0 || rsp.getMode() == 1)) {

				text = new StringBuffer();
				for (int count = 0; count < elements.size(); count++) {
					HTMLElement element = (HTMLElement) elements.get(count);
					if (element.getField().length() > 0) {
						if (text.length() > 0) {
							text.append("\n");
						}

						text.append(element.getCaption() + a.a("")
								+ limitLog(element.getShowValue()) + a.a(""));
					}
				}

				formData = data.doDelete(this.form, (WFRResultSet) rs, request,
						out, false, developmentMode);
			}

			// The log code is written back into the caller's Int, so callers chaining several
			// deletes can keep the same entry.
			if (text != null) {
				if (this.form.getLogable() || logChange) {

					logCode.setValue(sys.getAccess().doLog(data.connection(),
							form, data, new Date(), 'E',
							htmli.getUser(), text, logCode.getValue()));
				}
			}

			if (formData != null) {
				formData.executeRule("");
			}

		} catch (Exception exception) {

			// A rollback failure is only logged so the original exception is the one rethrown.
			try {
				if (transactionStarted) {
					getConnection().rollbackTransaction();
				}
			} catch (Exception exceptionLocal) {
				logger.error(exceptionLocal);
			}

			logger.error(htmli.getUser(), sys.getCode(), exception);
			throw exception;
		}

		if (transactionStarted) {
			getConnection().commitTransaction();
		}

		// Discarding the element list makes createElements build fresh elements for the row now
		// current.
		this.elements = null;
		createElements();

	}

	/**
	 * Reloads the whole data set if the row cannot be restored.
	 */
	public void cancelUpdates(boolean refresh) throws Exception {
		cancelUpdates(refresh, true);
	}

	public AccessType getAccess() {
		return access;
	}

	public void setHTMLInterface(HTMLInterface hTMLInterface) {
		this.htmli = hTMLInterface;
	}

	/**
	 * Builds the elements first, so this lookup works before any other rendering call.
	 */
	public HTMLElement getElementByCom(WFRComponent component) throws Exception {
		createElements();
		return (HTMLElement) elemsByCom.get(component);
	}

	public String getURL() {
		return url;
	}

	public void afterUpdateClientMethod() throws Exception {
		out.println(a.a(""));
		designExecuteRule("");
		out.println(a.a(""));
	}

	public boolean isInIncludeMode() {
		return includeMode;
	}

	/**
	 * Outside PERMISSION access, the field is shown only when visible, writable and enabled.
	 * getPerm returns the form-level permission, so the answer is the same for every field name.
	 */
	public boolean getShowPerm(String fieldName) throws Exception {
		if (htmli.getAccess() != AccessType.PERMISSION) {
			WFRAccessPermission getPerm = getPerm(fieldName);
			return getPerm.getVisible() && !getPerm.getReadOnly()
					&& getPerm.getEnabled();
		}
		return true;
	}

	protected void designJsMakerController() throws Exception {
		out.println(a.a("")
				+ sys.getCode()
				+ a.a("")
				+ form.getCode() + a.a(""));
	}

	/**
	 * Same defaults as the other constructors; the Criteria is passed straight to the ten-argument
	 * create.
	 */
	public HTMLForm(HTMLInterface hTMLInterface, WFRSystem sys, String id,
			WFRData data, PrintWriter out, Criteria filter, boolean showMenu,
			boolean executeGetData, boolean recreateCombo,
			HttpServletRequest request) throws Exception {
		this.access = AccessType.NORMAL;
		this.browseMode = true;
		this.filter = Criteria.BLANK_CRITERIA;
		this.url = "";
		this.children = new ArrayList<HTMLForm>();
		this.onLoad = new ArrayList<String>();
		this.tini = System.currentTimeMillis();
		this.image = "";

		create(hTMLInterface, sys, id, data, out, filter, showMenu,
				executeGetData, recreateCombo, request);
	}

	/**
	 * No prefix, and each call line ends with a newline.
	 */
	public void designExecuteRule(String prop) throws Exception {
		designExecuteRule(prop, "", "\n");
	}

	/**
	 * Report pages use the light path's applet branch, or the full path when all scripts are
	 * imported.
	 */
	public void designReportImports() {
		designImports(true, true, true, true);
	}

	public List<HTMLElement> getElements() {
		return elements;
	}

	private WFRAccessPermission getPerm(String componentCode) throws Exception {
		WFRAccessPermission permission = getFormPermission();

		return permission;
	}

	/**
	 * Builds the JavaScript command that opens form in a window. Size, position, centring, scroll
	 * bar, maximise button, modality, row id and optional criteria are taken from form properties.
	 * A property overrides its default only when it is non-empty. The defaults are centred, not
	 * modal, and scroll bar and maximise button equal to the opposite of the presentation flag.
	 */
	public static String getFormOpenCommand(WFRForm form, String criteria,
			int rowId, boolean showBrowser) {
		boolean webPresentation = !form.getProperty(
				ComponentProperty.APRESENTACAO).equalsIgnoreCase("");

		boolean scrollBar = !webPresentation;
		boolean modal = false;

		if (form.getProperty(ComponentProperty.MODAL).length() > 0) {
			modal = form.getProperty(ComponentProperty.MODAL)
					.equalsIgnoreCase("");
		}

		if (form.getProperty(ComponentProperty.BARRA_DE_ROLAGEM).length() > 0) {
			scrollBar = form.getProperty(ComponentProperty.BARRA_DE_ROLAGEM)
					.equalsIgnoreCase("");
		}

		boolean centered = true;
		if (form.getProperty(ComponentProperty.CENTRALIZADO).length() > 0) {
			centered = form.getProperty(ComponentProperty.CENTRALIZADO)
					.equalsIgnoreCase("");
		}

		boolean maximize = !webPresentation;
		if (form.getProperty(ComponentProperty.BOTAO_MAXIMIZAR).length() > 0) {
			maximize = form.getProperty(ComponentProperty.BOTAO_MAXIMIZAR)
					.equalsIgnoreCase("");
		}

		int height = form.getWindowHeight();

		WFRSystem sys = form.getSystem();

		StringBuffer command = new StringBuffer();

		// When showBrowser is false, the command is wrapped by an extra prefix and suffix.
		if (!showBrowser) {
			command.append(a.a(""));
		}

		command.append(a.a("") + sys.getCode()
				+ a.a(""));
		command.append(a.a("") + form.getCodeStr()
				+ a.a(""));
		command.append(a.a("") + form.getWidth()
				+ a.a(""));
		command.append(a.a("") + height
				+ a.a(""));

		command.append(a.a("") + centered + a.a(""));
		command.append(a.a("") + form.getX() + a.a(""));
		command.append(a.a("") + form.getY() + a.a(""));

		command.append(a.a(""));
		command.append(a.a("") + !webPresentation
				+ a.a(""));
		command.append(a.a(""));
		command.append(a.a("") + !webPresentation
				+ a.a(""));
		command.append(a.a("") + scrollBar
				+ a.a(""));

		command.append(a.a("") + maximize
				+ a.a(""));
		command.append(a.a("")
				+ !webPresentation
				+ a.a(""));
		command.append(a.a("") + rowId
				+ a.a(""));
		command.append(a.a("") + modal
				+ a.a(""));

		// Criteria are escaped for JavaScript and added only when non-empty.
		if (criteria != null && criteria.length() > 0) {
			command.append(a.a("") + Functions.stringToJs(criteria)
					+ a.a(""));
		}

		// The window key joins the system code and form code with nothing in between.
		command.append(a.a("") + sys.getCode()
				+ form.getCode() + a.a(""));

		if (!showBrowser) {
			command.append(a.a(""));
		}

		return command.toString();
	}

	public void designImports() {
		designImports(true, true, true, false);
	}

	public void designTabComponents() throws Exception {
		this.createElements();
	}

	/**
	 * A form created from a named result set is rebuilt through the same create path with
	 * avoidOpen false, which reuses or re-searches by filter, and the result is published with
	 * setResultSet. Other forms just re-read the current row.
	 */
	public void refreshPK() throws Exception {
		if (this.comID != null) {
			create(this.htmli, this.sys, this.id, this.comID, this.data,
					this.out, this.filter, false, this.request);
			setResultSet(this.rs);
		} else {
			refreshRow();
		}
	}

	public void setTabTop(int i) {
		tabTop = i;
	}

	/**
	 * Merges the chosen bundle when its flag is not yet set or DEBUG is on. Outside DEBUG, the
	 * bundle path is appended to componentsName, so that list must not be null there.
	 */
	public void mergeImports(String[] defaultMerge, List<String> componentsName,
			boolean withResult) {
		if (!(withResult ? merged : mergedNonWeb) || DEBUG) {
			doMergeImports(defaultMerge, componentsName, withResult);
		}

		if (!DEBUG) {
			if (withResult) {
				componentsName.add(JS.getPath(a.a("")));
			} else {
				componentsName.add(JS.getPath(a.a("")));
			}
		}
	}

	/**
	 * Undoes the effects of a failed post so the form can be retried. A failed insert has its
	 * auto-increment values cleared. A transaction opened by postUpdates or delete is rolled back,
	 * ignoring rollback errors. An update also has its row changes cancelled. Each owned element
	 * resets itself.
	 */
	public void error() throws Exception {
		if (isInIncludeMode()) {
			((CachedResultSet) rs).setNullAutoincValues();
		}

		if (transactionStarted) {
			try {
				getConnection().rollbackTransaction();
			} catch (Exception exception) {
			}

			// Row changes are cancelled only for updates, and only when a transaction was started
			// here.
			if (this.type == 'A') {
				rs.cancelRowUpdates();
			}
		}

		if (elements != null) {
			for (int count = 0; count < elements.size(); count++) {
				if (own(elements.get(count))) {
					elements.get(count).error();
				}
			}
		}
	}

	/**
	 * Prepares a value for the change log: null becomes empty. A value longer than 200 characters
	 * is cut to its first 200 plus a marker, so a 250-character value keeps 200. Line breaks and a
	 * second pattern are then removed.
	 */
	private String limitLog(String value) {
		if (value != null) {
			if (value.length() > 200) {
				return (value.substring(0, 200) + a.a(""))
						.replaceAll("\n", "")
						.replaceAll(a.a(""), "");
			}
			return value.replaceAll("\n",
					"").replaceAll(a.a(""),
					"");

		}
		return "";
	}

	public int getTabTop() {
		return this.tabTop;
	}

	/**
	 * Same as the one-argument version, but passes fullDesign to each element's design call.
	 */
	public void designJsComponents(String in, boolean fullDesign)
			throws Exception {
		createElements();

		for (int count = 0; count < elements.size(); count++) {
			HTMLElement element = (HTMLElement) elements.get(count);
			element.designJsComponent(fullDesign);

			if (!element.securityPermissionRemoveInvisibleFields()) {
				out.println(in + a.a("") + element.getComponent().getCode()
						+ a.a(""));
				addOnLoad(element);
			}
		}
	}

	public int getOffSetTop() {
		return top;
	}

	public HTMLInterface getHTMLInterface() {
		return htmli;
	}

	/**
	 * Sets the form up without calling create. Invisible components come from the request. The
	 * result set comes from the get-data rule, reusing a cached run when one exists, or from
	 * WFRData's stored result set for the form. The filter is taken from WFRData instead of a
	 * parameter. Filter mode starts true only when the stored filter or link has entries.
	 */
	public HTMLForm(HTMLInterface hTMLInterface, WFRSystem system, String id,
			WFRData data, PrintWriter out, boolean showMenu, boolean executeGetData,
			HttpServletRequest request) throws Exception {
		this.access = AccessType.NORMAL;
		this.browseMode = true;
		this.filter = Criteria.BLANK_CRITERIA;
		this.url = "";
		this.children = new ArrayList<HTMLForm>();
		this.onLoad = new ArrayList<String>();
		this.tini = System.currentTimeMillis();
		this.image = "";

		DEBUG = WFRConfig.config().getBoolean(a.a(""), a.a(""));

		this.htmli = hTMLInterface;
		this.id = id;
		this.sys = system;
		this.data = data;

		this.out = out;
		this.showMenu = showMenu;
		this.developmentMode = getHTMLInterface().getAccess() == AccessType.DEVELOPMENT;

		resources = Resources.getInstance(request);
		this.request = request;
		this.top = 0;
		this.left = 0;
		form = system.getForm(id, data.connection());
		verifySecurity();

		defineInvisibleFields(request);

		this.rs = null;

		// Without executeGetData, rs stays null, yet the search helper and action helper below are
		// still built on it.
		if (executeGetData) {
			List<?> actions = form.getActions(a.a(""));
			if (actions != null) {
				this.rs = onGetDataResultSet(false);
			} else {
				this.rs = data.getFormResultSet(id, request);
			}
		}

		includeMode = data.isInInsert(rs);
		editMode = data.isInEdit(rs);
		wasIncludeMode = includeMode;
		wasEditMode = editMode;
		this.filter = data.getFormFilter(String.valueOf(form.getCode()));
		Criteria link = data.getFormLink(String.valueOf(form.getCode()));

		if (this.filter.size() > 0 || link.size() > 0) {
			filterMode = true;
		}

		this.search = new HTMLFormSearch(this, this.rs, system, id, data, out,
				request);
		this.action = new HTMLAction(data, system, this.form, this.rs, null);

		if (includeMode || !editable()) {
			this.browseMode = false;
		}

		loadTime = System.currentTimeMillis() - tini;
	}

	/**
	 * Merges the given JS files into a single file; in debug mode each file is
	 * imported separately.
	 */
	public synchronized void doMergeImports(String[] imports, List<String> list, boolean web) {
		// The flag for the requested bundle kind is re-checked here because this method is also
		// reachable directly through the no-argument doMergeImports.
		if (!(web ? merged : mergedNonWeb) || DEBUG) {
			List<String> importedJS = new ArrayList<String>();

			for (int count = 0; count < imports.length; count++) {
				importedJS.add(imports[count]);

				// In DEBUG each file is imported on its own: written as a tag when no list is
				// given, otherwise added to the list for the caller to write.
				if (DEBUG) {
					if (list == null) {
						out.println(a.a("")
								+ JS.getPath(a.a("") + imports[count]) + a.a(""));
					} else {
						list.add(JS.getPath(a.a("") + imports[count]));
					}
				}
			}

			try {

				// Outside DEBUG the files are merged into one file under the configuration
				// directory, named according to the bundle kind. JS then reloads its hash for that
				// file, and the kind is marked as merged. If merging throws, the flag stays unset,
				// so a later call tries again.
				if (!DEBUG) {
					String fileName = a.a("");

					if (!web) {
						fileName = a.a("");
					}

					MergeFiles.merge(WFRConfig.dir() + a.a(""),
							importedJS, fileName);

					JS.reloadHash(a.a("") + fileName);
					if (web)
						merged = true;
					else
						mergedNonWeb = true;
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Writes the tab container and its tabs. The top offset depends on the navigation property
	 * (set to 3) or on tab layout (raised by 20 each call, so 42 becomes 62). The area is at least
	 * the form's minimum component area. Its width is the form width minus tabLeft minus 5 when
	 * that is larger, and its height is the window height minus tabTop minus 3 when that is
	 * larger. Example: width 800 and tabLeft 0 give 795 unless the minimum exceeds it.
	 */
	protected void designJsTabs() throws Exception {
		createElements();

		boolean asTabs = form.getProperty(ComponentProperty.ABAS).equalsIgnoreCase(
				a.a(""));

		if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(
				a.a(""))) {
			tabTop = 3;
		} else if (asTabs) {
			tabTop += 20;
		}

		// The written width is the form width minus 174, so an 800-pixel form writes 626.
		out.println(a.a("")
				+ (form.getWidth() - 174) + a.a(""));

		if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
			out.println(a.a(""));
		}

		out.println(a.a(""));

		out.print(a.a("") + form.getSystem().getCode()
						+ a.a("") + form.getCode() + a.a(""));

		int w = form.getComponentsMinAreaWidth();
		if (form.getWidth() - tabLeft - 5 > w) {
			w = form.getWidth() - tabLeft - 5;
		}

		int h = form.getComponentsMinAreaHeight();

		int windowHeight = form.getWindowHeight() - tabTop - 3;
		if (windowHeight > h) {
			h = windowHeight;
		}

		out.println(tabLeft + a.a("") + tabTop + a.a("")
				+ w + a.a("") + h + a.a("")
				+ asTabs + a.a(""));

		if (asTabs) {
			out.print(a.a(""));
		}

		if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
		}

		// design sets image before calling this method, so the background image takes precedence
		// over the form colour.
		if (image.length() > 0) {
			out.println(a.a(""));
		} else if (form.getColor() != null) {
			out.println(a.a("")
					+ form.getColor() + a.a(""));
		}

		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));

		boolean canNavigate = canNavigate();

		List sortedTabs = form.getSortedtabs();

		for (Iterator iterator = sortedTabs.iterator(); iterator.hasNext();) {
			WFRTab tab = (WFRTab) iterator.next();

			// The search tab is shown only when navigation is possible, tabs are not in use, the
			// search-tab property allows it, the form has SQL and no get-data action supplies its
			// data.
			if (tab.isSearchTab()) {
				if (canNavigate
						&& !asTabs
						&& !form.getProperty(
								ComponentProperty.ABA_LOCALIZAR)
								.equalsIgnoreCase(a.a(""))
						&& (form.getSQL().trim().length() > 0)
						&& (form.getActions(a.a("")) == null)) {

					out.print(a.a("") + sys.getCode()
									+ a.a("") + form.getCode()
									+ a.a("")
									+ form.getWidth() + a.a(""));

					out.println(form.getHeight() + a.a(""));

					String loc = a.a("");

					out.println(a.a("")
							+ Functions.stringToJs(resources
									.getString(ExceptionMessage.LABEL_FIND))
							+ a.a("")
							+ loc
							+ a.a(""));
					out.println(a.a(""));

					// When the form opens as a search and no filter is set, an extra line is
					// written after the search panel.
					if ((form.getProperty(ComponentProperty.ENTRAR_COMO_PESQUISA)
							.equalsIgnoreCase(""))
							&& (filter.size() == 0)) {
						out.println(a.a(""));
					}
				}
			} else {
				// Other tabs get a translated caption, then each of their elements is designed in
				// order and any on-enter calls are queued.
				String caption = Functions.translate(tab.getName(), form, sys
						.getApplicationResources());
				out.println(a.a("")
						+ Functions.stringToJs(caption) + a.a(""));

				List<HTMLElement> tabElements = tabs.get(a.a("") + tab.hashCode());
				for (Iterator iterator2 = tabElements.iterator(); iterator2.hasNext();) {
					HTMLElement element = (HTMLElement) iterator2.next();
					element.designJsComponent();
					addOnLoad(element);
				}

			}
		}

		out.println(a.a(""));
	}

	/**
	 * Returns -1 when no result set is bound, otherwise the JDBC row number.
	 */
	public int getRow() throws Exception {
		int row = -1;
		if (rs != null) {
			row = rs.getRow();
		}
		return row;
	}

	public void addChild(HTMLForm child) {
		children.add(child);
	}

	public void writeDigitalToStream(String fieldName, String connectionURL,
			byte[] fileContent, String contentType, boolean realTime)
			throws Exception {
		data.writeDigitalToStream(fieldName, connectionURL, fileContent,
				contentType, realTime, form, rs);
	}

	/**
	 * Queues an on-enter call for combo boxes, lookups and checkboxes that stay visible and have
	 * handlers for a particular event. Detail panels are walked into their inner form's elements
	 * instead. Nothing is queued unless the system's callOnClickOnFormEnter setting is on.
	 */
	protected void addOnLoad(HTMLElement element) throws Exception {
		if (sys.getAdvancedProperties().callOnClickOnFormEnter) {

			if (element instanceof HTMLComboBox
					|| element instanceof HTMLLookup
					|| element instanceof HTMLCheckbox) {

				if (!element.securityPermissionRemoveInvisibleFields()) {
					List events = new ArrayList();
					element.processEvents(a.a(""), events);

					if (events != null && !events.isEmpty()) {
						String com = element.getComponent().getCodeStr();

						onLoad.add(a.a("") + com
								+ a.a("") + com
								+ a.a(""));
					}
				}
			} else if (element instanceof HTMLDetailPanel) {

				// A detail panel without an inner form contributes nothing.
				if (((HTMLDetailPanel) element).getCreationForm() == null) {
					return;
				}

				List detailComponents = ((HTMLDetailPanel) element)
						.getCreationForm().getElements();

				for (int count = 0; count < detailComponents.size(); count++) {
					addOnLoad((HTMLElement) detailComponents.get(count));

				}
			}
		}
	}

	public void afterInsertClientMethod() throws Exception {
		out.println(a.a(""));
		designExecuteRule("");
		out.println(a.a(""));
	}

	public void last() throws Exception {
		rs.last();
		createElements();

		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			((HTMLElement) iterator.next()).last();

		}

	}

	public CachedResultSet getResultSet() {
		return (CachedResultSet) rs;
	}

	/**
	 * Prepares a new record. From mode 0 it switches to mode 2 and moves to the insert row. An
	 * existing insert moves to the insert row again, and mode 1 only sets includeMode. With
	 * forceInclude and an insert row, default values are written in two passes, then filter
	 * values, and every element is told to include.
	 */
	public void include(boolean forceInclude) throws Exception {

		verifySecurity();
		boolean inseriu = false;
		ResultSetProperties rsp = data.getResultSetProperties(rs);

		if (rsp.getMode() == 0) {
			inseriu = true;
			rsp.setMode(2);
			rs.moveToInsertRow();
		} else if (data.isInInsert(rs)) {

			inseriu = true;
			rs.moveToInsertRow();
		}

		includeMode = true;

		// Each table and field pair is filled at most once. The first pass writes the user's field
		// default values from htmli, and the second fills the remaining pairs from the components'
		// own defaults, so user defaults win over component defaults.
		if (inseriu && forceInclude) {
			List done = new ArrayList();

			List components = form.getAllComponents();

			Iterator iterator;
			for (iterator = components.iterator(); iterator.hasNext();) {
				WFRComponent component = (WFRComponent) iterator.next();

				if (component.isDBAware()) {

					String[] fields = component.getFields();

					for (int i = 0; i < fields.length; i++) {

						// The key joins the table name and field name, so the same field reached
						// through two components is only set once.
						if (done.indexOf(component.getTables()[i] + fields[i]) == -1) {
							WFRFieldDefaultValue dfv = htmli
									.getFieldDefaultValue(form, fields[i]);
							if (dfv != null) {
								done
										.add(component.getTables()[i]
												+ fields[i]);
								component.getDataFields()[i].getDataType()
										.updateObjectResultSet(fields[i],
												dfv.getFieldValue(), rs);
							}

						}
					}
				}
			}

			for (iterator = components.iterator(); iterator.hasNext();) {
				WFRComponent component = (WFRComponent) iterator.next();

				if (component.isDBAware()) {

					String[] fields = component.getFields();

					for (int i = 0; i < fields.length; i++) {
						if (done.indexOf(component.getTables()[i] + fields[i]) == -1
								&& component.getDataFields()[i]
										.hasDefaultValue()) {

							Object o = component.getDataFields()[i]
									.getDefaultValue(htmli,
											form.getProperty(ComponentProperty.FONTEDEDADOS),
											request);

							// Values for encrypted components are encrypted before they are
							// stored.
							if (component.isCrypt() && o != null) {
								o = Functions.encrypt(o.toString());
							}

							done.add(component.getTables()[i] + fields[i]);

							// Null or blank defaults store SQL NULL; byte array defaults are also
							// written to the binary stream for that field.
							if (o == null || o.toString().trim().length() == 0) {
								rs.updateNull(fields[i]);
							} else {

								rs.updateObject(fields[i], o);

								if (o instanceof byte[]) {
									data.writeBytesToStream(fields[i],
											(byte[]) o, form, rs);
								}
							}
						}
					}
				}
			}
		}

		// Filter values are written into the new row after the defaults, so a field present in the
		// filter keeps the filter's value.
		applyFilters();
		createElements();

		for (int count = 0; count < elements.size(); count++) {
			elements.get(count).include(forceInclude);
		}

		browseMode = false;
	}

	/**
	 * Manager-only and root-manager-only components are hidden from users lacking that role before
	 * the type list is checked.
	 */
	private boolean isAllowedComponent(WFRComponent component) {
		if (component.onlyRootManager() && !htmli.isRootManager()) {
			return false;
		}

		if (component.onlyManager() && !htmli.isManager()) {
			return false;
		}

		return allowedComponents == null
				|| allowedComponents.contains(component.getType());
	}

	public HTMLFormSearch getSearch() {
		return search;
	}

	/**
	 * Writes a partial refresh: each element's inner HTML with the current request, response and
	 * result set, then the collected errors. Lines depend on formName and on the modes recorded
	 * when the form was created. After them come the live edit and insert flags, a rule run,
	 * navigation flags, row, primary key and the total time.
	 */
	public void innerHTML(String formName, int indent) throws Exception {

		long elapsedTime = System.currentTimeMillis();
		this.createElements();

		List components = this.getElements();
		List errors = new ArrayList();
		out.println(a.a("") + data.hasData(rs) + a.a(""));

		for (Iterator iterator = components.iterator(); iterator.hasNext();) {
			HTMLElement element = (HTMLElement) iterator.next();
			long time = System.currentTimeMillis();
			element.setHttpServletRequest(request);
			element.setHttpServletResponse(response);
			element.setResultSet(rs);

			WFRPrintWriter writer = new WFRPrintWriter(this.out);
			element.innerHTML(writer, formName);

			// In development mode, each element's render time in milliseconds is written after it.
			if (developmentMode) {
				this.out.println(a.a("")
						+ element.getComponent().getCode() + a.a("")
						+ (System.currentTimeMillis() - time));
			}
		}

		// Errors are read after every element has rendered, so errors raised while rendering are
		// included.
		for (Iterator iterator1 = components.iterator(); iterator1.hasNext();) {
			HTMLElement element = (HTMLElement) iterator1.next();
			errors.addAll(element.getErrors());
		}

		out.println(a.a(""));

		// The creation-time snapshots are used, not the current flags, so the client sees the mode
		// the form was opened in.
		if (formName.equalsIgnoreCase(a.a(""))
				|| formName.equalsIgnoreCase(a.a(""))) {

			if (wasEditMode) {
				out.println(a.a(""));
			}

			if (wasIncludeMode) {
				out.println(a.a(""));
			}

		}

		if (formName.equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
		}

		if (formName.equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
		} else if (formName.equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
		} else if (formName.equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
		} else if (formName
				.equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
		} else if (formName.equalsIgnoreCase(a.a("")) && includeMode) {
			out.println(a.a(""));
		}

		out.println(a.a("") + data.isInEdit(rs) + a.a(""));
		out.println(a.a("") + data.isInInsert(rs) + a.a(""));
		out.println(a.a(""));

		executeRule(a.a(""));
		printNavigation();
		out.println(a.a("") + getRow() + a.a(""));
		out.println(a.a("") + Functions.stringToJs(primaryKeys()) + a.a(""));

		for (Iterator iterator2 = errors.iterator(); iterator2.hasNext();) {
			Object error = iterator2.next();
			if (error instanceof HTMLError) {
				out.println("  " + Functions.getInteractionErrorMessage((HTMLError) error, resources));
			} else {
				out.println("  " + Functions.getInteractionErrorMessage(error.toString()));
			}
		}

		out.println(a.a(""));
		out.println(a.a("") + (System.currentTimeMillis() - elapsedTime));
	}

	/**
	 * Sets the form up for a form code and filter. With executeGetData false, rs is null and the
	 * search and action helpers are not built. The get-data rule re-runs when recreateCombo is
	 * set. Otherwise the stored result set is reused only if the stored filter equals the new one,
	 * and anything else reloads with the new filter.
	 */
	public void create(HTMLInterface hTMLInterface, WFRSystem system, String id,
			WFRData data, PrintWriter out, Criteria filter, boolean showMenu,
			boolean executeGetData, boolean recreateCombo,
			HttpServletRequest request) throws Exception {
		DEBUG = WFRConfig.config().getBoolean(a.a(""), a.a(""));

		this.htmli = hTMLInterface;
		this.id = id;
		this.sys = system;
		this.data = data;
		this.out = out;
		this.showMenu = showMenu;

		developmentMode = getHTMLInterface().getAccess() == AccessType.DEVELOPMENT;

		resources = Resources.getInstance(request);
		this.request = request;
		this.top = 0;
		this.left = 0;
		filterMode = true;
		if (filter == null) {
			filter = Criteria.BLANK_CRITERIA;
		}
		this.filter = filter;
		form = system.getForm(id, data.connection());
		verifySecurity();

		defineInvisibleFields(request);

		this.rs = null;

		if (executeGetData) {
			List<?> actions = form.getActions(a.a(""));
			if (actions != null) {
				rs = onGetDataResultSet(recreateCombo);
			} else {
				if (!recreateCombo) {
					if (data.getFormFilter(form.getCodeStr()).equals(filter)) {
						rs = data.getFormResultSet(form.getCodeStr(), request);
					} else {
						rs = data.getFormResultSet(this.form, filter, request);
					}
				} else {
					this.rs = data.getFormResultSet(this.form, filter, request);
				}
			}

			// Moves a cursor left after the last row back onto a row; errors are ignored.
			try {
				if (rs.isAfterLast()) {
					rs.previous();

				}
			} catch (Exception exception) {
			}

			this.search = new HTMLFormSearch(this, this.rs, system, id, data,
					out, request);
			this.action = new HTMLAction(data, system, this.form, this.rs, null);
		}

		// The snapshots kept in wasIncludeMode and wasEditMode are taken here and read later by
		// innerHTML.
		this.includeMode = data.isInInsert(this.rs);
		this.editMode = data.isInEdit(this.rs);
		this.wasIncludeMode = includeMode;
		this.wasEditMode = editMode;

		if (includeMode || !editable()) {
			this.browseMode = false;
		}

		loadTime = System.currentTimeMillis() - tini;
	}

	public void setOffSetLeft(int left) {
		this.left = left;
		if (elements != null) {
			for (int count = 0; count < elements.size(); count++) {
				elements.get(count).setOffSetLeft(left);
			}

		}
	}

	public void designJsComponents() throws Exception {
		createElements();

		for (int count = 0; count < elements.size(); count++) {

			HTMLElement element = (HTMLElement) elements.get(count);
			element.designJsComponent();
			if (element.securityPermissionRemoveInvisibleFields()) {
				continue;
			}

			addOnLoad(element);
		}

	}

	/**
	 * Accepts writable edits, combo boxes, lookups, checkboxes, memos, radio groups and detail
	 * panels.
	 */
	private boolean permit(HTMLElement element) throws Exception {
		return !element.isReadOnly()
				&& (element instanceof HTMLEdit
						|| element instanceof HTMLComboBox
						|| element instanceof HTMLLookup
						|| element instanceof HTMLCheckbox
						|| element instanceof HTMLMemo
						|| element instanceof HTMLRadioGroup || element instanceof HTMLDetailPanel);
	}

	public HTMLAction getAction() {
		return action;
	}

	/**
	 * Returns true at the first grid found, searching detail panels' inner forms recursively; a
	 * null list gives false.
	 */
	public boolean importGridCss(List<HTMLElement> components) {
		if (components == null)
			return false;

		HTMLElement element;
		for (Iterator iterator = components.iterator(); iterator.hasNext();) {
			element = (HTMLElement) iterator.next();
			if (element instanceof HTMLGrid)
				return true;

			if (element instanceof HTMLDetailPanel) {
				HTMLDetailPanel detailPanel = (HTMLDetailPanel) HTMLDetailPanel.class
						.cast(element);
				if (importGridCss(detailPanel.getCreationForm().getElements()))
					return true;
			}
		}

		return false;
	}

	public static String getFormOpenCommand(WFRForm form, String criteria,
			int rowId) {
		return getFormOpenCommand(form, criteria, rowId, false);
	}

	public void cancelUpdates() throws Exception {
		cancelUpdates(false);

	}

	/**
	 * Merges the web bundle if needed and, outside DEBUG, writes its script tag directly.
	 */
	public void mergeImports() {
		if (!merged || DEBUG) {
			doMergeImports();
		}

		if (!DEBUG) {
			out.println(a.a("")
					+ JS.getPath(a.a("")) + a.a(""));
		}
	}

	public int getTabLeft() {
		return tabLeft;
	}

	/**
	 * Runs the form's get-data rule when asked to, or when WFRData holds no properties for this
	 * form yet; otherwise it returns the stored result set. Only a non-null RESULTSET result is
	 * accepted. It is copied into a CachedResultSet, positioned on its first row and stored under
	 * the form code, so later calls can reuse it. Any other result returns null.
	 */
	private ResultSet onGetDataResultSet(boolean executeGetFilter) throws Exception {
		ResultSet resultSet = null;

		ResultSetProperties properties = data
				.getFormResultSetProperties(form.getCodeStr());

		if (executeGetFilter || properties == null) {

			// The rule's output goes to a throwaway writer, so nothing it prints reaches the page.
			WFRFormData formData = new WFRFormData(null, request, form, data,
					new PrintWriter(new StringWriter()));
			formData.setDevelopmentMode(developmentMode);
			Variant variant = formData
					.executeRule(a.a(""));
			if (variant != null && !variant.isNull()
					&& variant.getType() == WFRRuleType.RESULTSET) {
				resultSet = new CachedResultSet("", data
						.connection());
				((CachedResultSet) resultSet).open(variant.getResultSet());
				resultSet.next();
				data.setFormResultSet(form.getCodeStr(), resultSet);
			}
		} else {
			resultSet = properties.getResultSet();
		}

		return resultSet;
	}

	/**
	 * Default delete: no forced log, a new log code of -1, this form and its own transaction.
	 */
	public void delete() throws Exception {
		delete(false, new Int(-1), null);
	}

	/**
	 * Writes the skin stylesheet, and the grid stylesheet under the same rule designImportFull
	 * uses.
	 */
	public void designCss() {
		out.println(a.a("")
				+ htmli.getSkin().getCss() + a.a(""));

		boolean withGridCSS = sys.importAllJSScripts() || importGridCss(elements);

		if (withGridCSS) {
			out.println(a.a(""));
		}
	}

	public void setAllowedComponets(List componentsTypes) {
		allowedComponents = componentsTypes;
	}

	/**
	 * Leaves edit or insert mode and puts the cursor back on a valid row, according to the refresh
	 * mode set earlier. Mode 1, set by postUpdates, re-reads the row. Mode 0, set by startModify,
	 * rolls back images and row changes. Mode 2 needs a cached result set, and mode 3 just returns
	 * to the current row. When the row cannot be restored, the data is reloaded wholesale or by
	 * primary key.
	 */
	public void cancelUpdates(boolean refresh, boolean refreshCache)
			throws Exception {
		ResultSetProperties properties = data.getResultSetProperties(rs);

		// A row inserted by postUpdates into an uncached result set is first added to the cache;
		// failure switches to mode 2, which then reloads.
		if (!((CachedResultSet) rs).isCached() && this.inserted) {

			if (((CachedResultSet) rs).insertRow(form.getPrimaryKeys(), data,
					form.getSQL())) {
				properties.setRefreshMode(1);

			} else {
				properties.setRefreshMode(2);
			}

		}

		boolean error = false;

		if (properties.getRefreshMode() == 2) {
			if (!((CachedResultSet) rs).isCached()) {
				error = true;
			} else {
				rs.moveToCurrentRow();
			}
		} else if (properties.getRefreshMode() == 1) {
			rs.moveToCurrentRow();
			if (!((CachedResultSet) rs).refreshRow(form.getPrimaryKeys(), data,
					form.getSQL(), request)) {
				error = true;
			}

		} else if (properties.getRefreshMode() == 0) {
			// Image changes are rolled back before the row changes, since both refer to the same
			// current row.
			data.rollBackImages(form, rs);
			rs.moveToCurrentRow();
			rs.cancelRowUpdates();

			if (refresh) {
				((CachedResultSet) rs).refreshRow(form.getPrimaryKeys(), data,
						form.getSQL(), request);
			}

		} else if (properties.getRefreshMode() == 3) {
			rs.moveToCurrentRow();
		}

		// Mode 0 is the browse state that include, endDelete and delete test for.
		properties.setMode(0);

		this.editMode = false;
		this.includeMode = false;

		createElements();
		for (int i = 0; i < elements.size(); i++) {
			elements.get(i).cancel();
		}

		// refreshCache chooses a full reload over refreshPK's rebuild or row re-read.
		if (error) {
			if (refreshCache) {
				refreshAll();
			} else {
				refreshPK();
			}
		}

		this.browseMode = true;
	}

	/**
	 * Marks components named in a request parameter as invisible; the parameter is split into ids,
	 * and ids with no matching component are ignored.
	 */
	private void defineInvisibleFields(HttpServletRequest request) {
		String[] ids;
		if (request.getParameter(a.a("")) != null
				&& (ids = request.getParameter(a.a("")).split(a.a(""))) != null) {

			WFRComponent component;
			for (int count = 0; count < ids.length; count++) {
				if ((component = form.getComponent(ids[count])) != null) {
					form.addInvisibleComponent(component);
				}
			}
		}
	}

	public void setTabLeft(int i) {
		tabLeft = i;

	}

	/**
	 * Sets the usual defaults, then delegates to the create variant that works with a named result
	 * set.
	 */
	public HTMLForm(HTMLInterface hTMLInterface, WFRSystem system, String code,
			String symbol, WFRData data, PrintWriter out, Criteria filter,
			boolean avoidOpen, HttpServletRequest request) throws Exception {
		this.access = AccessType.NORMAL;
		this.browseMode = true;
		this.filter = Criteria.BLANK_CRITERIA;
		this.url = "";
		this.children = new ArrayList<HTMLForm>();
		this.onLoad = new ArrayList<String>();
		this.tini = System.currentTimeMillis();
		this.image = "";

		create(hTMLInterface, system, code, symbol, data, out, filter,
				avoidOpen, request);

	}

	public void writeFileToStream(String fieldName, File file)
			throws Exception {
		data.writeFileToStream(fieldName, file, form, rs);
	}

	public void beforeInsertClientMethod() throws Exception {
		out.println(a.a(""));
		designExecuteRule("");
		out.println(a.a(""));
	}

	/**
	 * Runs a form rule on the server with a WFRFormData filled from the current result set. Any
	 * exception is formatted into the page output instead of being rethrown, so rendering
	 * continues.
	 */
	public void executeRule(String prop) throws Exception {
		try {
			WFRFormData formData = new WFRFormData((WFRResultSet) rs, request,
					form, data, this.out);
			formData.fill(getResultSet(), false, true);
			htmli.executeRule(form, prop, formData, new InnerPrintWriter(out),
					request, response);
		} catch (Exception exception) {
			Functions.formatFinalException(exception, new InnerPrintWriter(out),
					response, resources, form, sys.getApplicationResources());
		}
	}

	/**
	 * Finishes a post started by postUpdates. If refreshData was set, the edit is closed with a
	 * row refresh, and an insert that requested it reopens insert mode for the next record. Owned
	 * elements then end, and an update is written to the result set.
	 */
	public void end() throws Exception {
		createElements();

		if (this.refreshData) {
			cancelUpdates(true);
			if (this.include) {
				include();
			}
		}

		for (int count = 0; count < elements.size(); count++) {
			if (own(elements.get(count))) {
				elements.get(count).end();
			}
		}

		if (update) {
			rs.updateRow();
		}
	}

	public void setFormFilter(Criteria filter) {
		this.filter = filter;
	}

	public void innerHTML(String formName) throws Exception {
		innerHTML(formName, 0);
	}

	/**
	 * Throws the same access-denied exception when the form is manager-only or root-manager-only
	 * and the user lacks that role, or when the user's form permission is not both visible and
	 * enabled.
	 */
	private void verifySecurity() throws Exception {
		if (form.onlyManager() && !htmli.isManager()) {
			throw new WFRException(
					ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
		}

		if (form.onlyRootManager() && !htmli.isRootManager()) {
			throw new WFRException(
					ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
		}

		if (!getFormPermission().getVisible() || !getFormPermission().getEnabled()) {
			throw new WFRException(
					ExceptionMessage.ERROR_DENIED_ACCESS_FORM_PERMISSION);
		}
	}

	/**
	 * With a field list set, a component passes only if it is database-aware and every field it
	 * binds is listed. Fields A and B against allowed A fail; a database-aware component with no
	 * fields passes.
	 */
	private boolean isAllowedField(WFRComponent component) {

		if (allowedFields == null) {
			return true;
		}

		String[] fields = component.getFields();
		boolean allowedField = component.isDBAware();

		for (int count = 0; count < fields.length; count++) {
			String field = fields[count];
			allowedField = allowedField && allowedFields.contains(field);
		}

		return allowedField;
	}

	public void setHttpServletResponse(HttpServletResponse httpServletResponse) {
		this.response = httpServletResponse;

		if (elements != null) {
			for (int i = 0; i < elements.size(); i++) {
				elements.get(i).setHttpServletResponse(httpServletResponse);
			}
		}
	}

	public void setAllowedField(List fields) {
		this.allowedFields = fields;
	}

	/**
	 * Writes each filter value into the current row, but only when there is data. A key is first
	 * matched case-insensitively against the real field of any component's metadata and written to
	 * that metadata's field. Otherwise, the part after the last separator in the key is used as
	 * the column name. Failures are logged and the next key is tried.
	 */
	public void applyFilters() throws Exception {

		boolean filtered;
		String fieldName;

		if (data.hasData(rs)) {

			Iterator iterator = filter.getKeys();
			while (iterator.hasNext()) {

				String search = (String) iterator.next();

				fieldName = search;
				filtered = false;

				try {
					for (Iterator components = form.getAllComponents()
							.iterator(); components.hasNext();) {

						WFRMetaData[] metaDatas = ((WFRComponent) components
								.next()).getMetaDatas();

						for (WFRMetaData datas : metaDatas) {

							if (datas.getRealField().equalsIgnoreCase(search)) {
								rs.updateObject(datas.getField(), filter.getItem(
										search).value);
								filtered = true;
								break;
							}
						}

						if (filtered) {
							break;
						}
					}
				} catch (Exception exception) {
					logger.error(htmli.getUser(), sys.getCode(), exception);
				}

				if (!filtered) {
					try {
						if (search.indexOf(a.a("")) != -1) {
							fieldName = search.substring(
									search.lastIndexOf(a.a("")) + 1,
									search.length());
						}

						rs.updateObject(fieldName, filter.getItem(search).value);

					} catch (Exception exception) {
						logger.error(htmli.getUser(), sys.getCode(), exception);
					}
				}
			}

		}
	}

	public void setFilterMode(boolean filterMode) {
		this.filterMode = filterMode;
	}

	public void setAccess(AccessType access) throws Exception {
		this.access = access;
	}

	/**
	 * Writes the full page in order. That covers the loading indicator, title and charset, imports
	 * and CSS, number and date formats, and a rich-text flag. Next come variable declarations for
	 * each element and each element inside a detail panel, authentication flags, and
	 * prepareComponents. The page ends with the body and background, load information, the
	 * permission-mode block, navigation and tabs when showMenu is set, the on-load script and the
	 * final markup.
	 */
	public void design() throws Exception {
		createElements();
		out.println("");
		out.println(a.a(""));

		// The loading indicator is drawn unless the named advanced property reads as true.
		if (!Functions.stringToBoolean(sys.getAdvancedProperty(a.a("")))) {
			Functions.createLoading(out, htmli.getSkin().getDir(), false,
					resources);
		}

		out.println("");
		out.println(a.a(""));
		out.println(a.a(""));

		out.println(a.a("") + Functions.stringToHTMLString(form.getDescription())
				+ a.a(""));

		out.println(a.a("")
				+ Settings.CHARSET + a.a(""));

		designImports();
		designCss();
		out.println(a.a(""));
		out.println("");
		out.println(a.a(""));

		out.println(a.a("") + resources.getDecimalSymbols().getDecimalSeparator()
				+ a.a(""));
		out.println(a.a("")
				+ resources.getDecimalSymbols().getGroupingSeparator()
				+ a.a(""));
		out.println(a.a("") + resources.getDatePattern() + a.a(""));

		boolean hasRichText = findRichText(elements);
		out.println(a.a("") + hasRichText + a.a(""));

		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a("") + sys.getCode() + a.a(""));
		out.println(a.a("") + id + a.a(""));

		out.println(a.a("") + form.getGuid() + a.a(""));

		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));

		List<HTMLElement> componentes = this.getElements();
		for (Iterator iterator = componentes.iterator(); iterator.hasNext();) {
			HTMLElement element = (HTMLElement) iterator.next();

			String jsName = a.a("") + element.getComponent().getCode();

			out.print(a.a(""));
			out.print(jsName);
			out.print(a.a(""));
			out.print(jsName);
			out.println(a.a(""));

			// Elements of a detail panel's inner form also get declarations, so page script can
			// address them directly.
			if (element.getClass().isAssignableFrom(HTMLDetailPanel.class)
					&& ((HTMLDetailPanel) element).getCreationForm() != null) {
				List<HTMLElement> detailElements = ((HTMLDetailPanel) element)
						.getCreationForm().getElements();
				HTMLElement detailElement;
				for (Iterator detailIterator = detailElements.iterator(); detailIterator.hasNext();) {
					detailElement = (HTMLElement) detailIterator.next();

					jsName = a.a("") + detailElement.getComponent().getCode();

					out.print(a.a(""));
					out.print(jsName);
					out.print(a.a(""));
					out.print(jsName);
					out.println(a.a(""));

				}
			}
		}

		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a("")
				+ !sys.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a("")) + a.a(""));
		out.println(a.a("") + (htmli.getAcessUser() != WFRAccessUser.DEFAULT_USER)
				+ a.a(""));
		out.println(a.a(""));

		out.println("");
		prepareComponents();

		String color = "";
		if ((form.getColor() != null) && (form.getColor().length() > 0)) {
			color = a.a("") + form.getColor() + a.a("");
		}

		// The background image path combines the system code, form code and IMAGEM value; it must
		// be set before designJsTabs runs, which reads image.
		if ((form.getProperty(ComponentProperty.IMAGEM).length() > 0)
				&& !form.getProperty(ComponentProperty.IMAGEM).equals("")) {
			image = a.a("") + sys.getCode() + a.a("")
					+ form.getCodeStr() + a.a("") + form.getProperty(ComponentProperty.IMAGEM);
		}

		out.print(a.a("") + color);
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a("") + sys.getCode() + a.a(""));
		out.println(a.a("") + form.getCode() + a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a("") + getRow() + a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));

		out.print(a.a("") + color + a.a("") + color + a.a(""));
		out.println(a.a(""));

		if (!form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
			out.println(a.a(""));
		}

		if (image.length() > 0) {
			ImageType type = null;

			if (form.getProperty(ComponentProperty.EXIBICAO_IMAGEM_FUNDO).length() > 0) {
				type = ImageType.getByDescription(
						form.getProperty(ComponentProperty.EXIBICAO_IMAGEM_FUNDO));
			}

			// Display types other than stretch become a CSS background with a repeat mode and
			// position from the type's CSS key. Stretch or no type draws the image as an element
			// sized to the form height minus 62 (600 becomes 538) when the navigation property
			// differs, or with fixed sizing otherwise.
			if ((type != null) && (type != ImageType.STRETCH)) {
				String repeatType = a.a("");

				if (type.getCssKey().equals(a.a(""))) {
					repeatType = a.a("");
				}

				String formImage = "";
				formImage += (a.a("") + image + a.a(""));
				formImage += (a.a("") + repeatType + a.a(""));
				formImage += (a.a("") + type.getCssKey() + a.a(""));

				out.println(a.a("") + formImage + a.a(""));

			} else {

				if (!form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
					out.println(a.a("") + (form.getHeight() - 62) + a.a(""));
				} else {
					out.println(a.a(""));
				}

				out.println(a.a("") + image + a.a(""));
				out.println(a.a(""));

			}
		}

		out.println("");
		addFormLoadInformations();
		// Permission access adds a block with the form's size, description and window height, used
		// for editing permissions on the page.
		if (access == AccessType.PERMISSION) {
			out.print(a.a(""));
			out.print(sys.getCode()
					+ a.a("") + form.getCodeStr() + a.a("") + form.getWidth()
					+ a.a("") + tabTop + a.a(""));
			out.println(Functions.stringToJs(form.getDescription()) + a.a("") + form.getWindowHeight() + a.a(""));

			if (form.getProperty(ComponentProperty.NAVEGACAO).equalsIgnoreCase(a.a(""))) {
				out.println(a.a(""));
			}

			out.println(a.a(""));
		}

		out.println(a.a(""));
		designJsMakerController();
		out.println(a.a("") + Functions.stringToBoolean(sys.getAdvancedProperty(a.a(""))) + a.a(""));
		out.println(a.a("") + sys.getSecurityVersion() + a.a(""));
		out.println(a.a(""));

		// Navigation flags, tabs and navigation state are written only when the menu is shown.
		if (showMenu) {
			designJsNavigation();
			designJsTabs();

			printNavigation();
		}

		if (access == AccessType.PERMISSION) {
			out.println(a.a(""));
		}

		// The on-load script comes after tabs and components are designed, so it includes the
		// onLoad calls they queued.
		designOnload();
		designFlashInteraction();

		out.println(a.a(""));
		out.println("");
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println(a.a(""));
		out.println("");
		out.println(a.a(""));
		out.println("");
	}
}
