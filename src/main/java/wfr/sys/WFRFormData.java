package wfr.sys;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.ActionType;
import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.database.WFRResultSet;
import wfr.rules.Variant;
import wfr.rules.VariantPool;
import wfr.rules.WFRRule;
import wfr.rules.WFRRuleClient;
import wfr.util.Functions;

/**
 * The field values of a form's record, as the page sent them, that a form
 * hands to its triggers, to its rules and to {@link WFRData} to build its
 * insert and update commands.
 */
public class WFRFormData implements Serializable {

	private static final long serialVersionUID = 2968771465308011428L;

	/** A literal value in an action's parameters; the value is the first group. */
	public static final Pattern LITERAL_PATTERN = Pattern.compile(a.a(""));

	/** A component with no field in an action's parameters; its name is the first group. */
	public static final Pattern FIELD_NO_DBAWARE_PATTERN = Pattern.compile(a.a(""));

	/** A field in an action's parameters; its name is the first group. */
	private static final Pattern FIELD_PATTERN = Pattern.compile(a.a(""));

	/**
	 * A field of the record with its value.
	 */
	public class FormFieldItem implements Serializable {

		private static final long serialVersionUID = -1936527791023164120L;

		public String field;

		public Object value;

		public WFRComponent component;

		/** the value differs from the record's and goes to the database */
		public boolean changed;

		/** the database gives the value */
		public boolean autoinc;

	}

	private List<FormFieldItem> items = new ArrayList<FormFieldItem>();

	private WFRResultSet resultSet;

	private transient HttpServletRequest request;

	private WFRForm form;

	private WFRData data;

	private transient PrintWriter out;

	private boolean developmentMode;

	private boolean cached;

	private String sql;

	/**
	 * Form data with no form, for rules run outside a form.
	 */
	public WFRFormData() {
	}

	public WFRFormData(WFRResultSet resultSet, HttpServletRequest request, WFRForm form, WFRData data, PrintWriter out) {
		this.resultSet = resultSet;
		this.request = request;
		this.form = form;
		this.data = data;
		this.out = out;
	}

	private FormFieldItem getItem(String field) {
		for (FormFieldItem item : items)
			if (item.field.equalsIgnoreCase(field))
				return item;
		return null;
	}

	public boolean contains(String field) {
		return getItem(field) != null;
	}

	public void add(String field, Object value, WFRComponent component) {
		add(field, value, component, true);
	}

	/**
	 * Adds a field. The value of a component's field is changed when it
	 * differs from the one of the current record, or when the record does not
	 * have it; binary data is changed only when blobs are posted. A value with
	 * no component, such as a key of the command, is always sent.
	 */
	public void add(String field, Object value, WFRComponent component, boolean postBlobs) {
		FormFieldItem item = new FormFieldItem();
		item.field = field;
		item.value = value;
		item.component = component;
		item.autoinc = value instanceof Criteria.AutoincValue;
		if (value instanceof Data) {
			item.changed = postBlobs;
		} else {
			item.changed = true;
			if (resultSet != null && component != null) {
				try {
					int column = resultSet.findColumn(field);
					item.autoinc |= resultSet.getMetaData().isAutoIncrement(column);
					item.changed = !same(value, resultSet.getObject(column));
				} catch (SQLException e) {
					// not a column of the record
				}
			}
		}
		items.add(item);
	}

	private static boolean same(Object value, Object other) {
		if (value == null || other == null)
			return value == other;
		return value.equals(other) || value.toString().equals(other.toString());
	}

	/**
	 * Fills the data with every column of the current record that it does
	 * not hold yet.
	 */
	public void fill(WFRResultSet resultSet) throws Exception {
		fill(resultSet, false, true);
	}

	/**
	 * Fills the data with every column of the current record that it does
	 * not hold yet.
	 * 
	 * @param changed whether the columns go to the database
	 * @param postBlobs whether binary columns go to the database
	 */
	public void fill(WFRResultSet resultSet, boolean changed, boolean postBlobs) throws Exception {
		if (resultSet == null)
			return;
		for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
			String field = resultSet.getMetaData().getColumnName(i);
			if (contains(field))
				continue;
			FormFieldItem item = new FormFieldItem();
			item.field = field;
			try {
				item.value = resultSet.getObject(i);
			} catch (SQLException e) {
				// no current record
			}
			if (form != null) {
				List<WFRComponent> components = form.getComponentsByField2(field);
				if (!components.isEmpty())
					item.component = components.get(0);
			}
			item.autoinc = resultSet.getMetaData().isAutoIncrement(i);
			item.changed = changed && (postBlobs || !WFRData.isBinary(resultSet, field));
			items.add(item);
		}
	}

	/**
	 * @return the value of the field, or of the record's column when the data
	 *         does not hold it
	 */
	public Object getValue(String field) {
		FormFieldItem item = getItem(field);
		if (item != null)
			return item.value;
		if (resultSet != null) {
			try {
				return resultSet.getObject(field);
			} catch (SQLException e) {
				// not a column of the record
			}
		}
		return null;
	}

	public void changeValue(String field, Object value) {
		changeValue(field, value, false);
	}

	/**
	 * Changes the value of a field, adding it when the data does not hold it.
	 * 
	 * @param readOnly the new value is kept but does not go to the database
	 */
	public void changeValue(String field, Object value, boolean readOnly) {
		FormFieldItem item = getItem(field);
		if (item == null) {
			item = new FormFieldItem();
			item.field = field;
			if (form != null) {
				List<WFRComponent> components = form.getComponentsByField2(field);
				if (!components.isEmpty())
					item.component = components.get(0);
			}
			items.add(item);
		}
		item.value = value;
		if (!readOnly)
			item.changed = true;
	}

	public List<FormFieldItem> getItems() {
		return items;
	}

	/**
	 * @return the field whose value the database gives, or null
	 */
	public FormFieldItem getAutoincField() {
		for (FormFieldItem item : items)
			if (item.autoinc)
				return item;
		return null;
	}

	/**
	 * @return the values that go to the database, in the order of the
	 *         command's parameters
	 */
	public List<Object> getValues() {
		List<Object> values = new ArrayList<Object>();
		for (FormFieldItem item : items)
			if (item.changed && !item.autoinc)
				values.add(item.value);
		return values;
	}

	/**
	 * Sets the values that go to the database as the statement's parameters.
	 */
	public void setParams(PreparedStatement statement, StringBuffer log) throws SQLException {
		Functions.setParams(statement, getValues(), log);
	}

	/**
	 * Writes the changed values to the record.
	 */
	public void updateResultSet() throws Exception {
		updateResultSetWithChanged(data);
	}

	/**
	 * Writes the changed values to the record.
	 * 
	 * @return the components whose values changed
	 */
	public List<WFRComponent> updateResultSetWithChanged(WFRData data) throws Exception {
		List<WFRComponent> components = new ArrayList<WFRComponent>();
		for (FormFieldItem item : items) {
			if (!item.changed)
				continue;
			if (resultSet != null) {
				int column;
				try {
					column = resultSet.findColumn(item.field);
				} catch (SQLException e) {
					continue;
				}
				resultSet.updateObject(column, item.value instanceof Data ? ((Data) item.value).getValue() : item.value);
			}
			if (item.component != null && !components.contains(item.component))
				components.add(item.component);
		}
		return components;
	}

	public boolean executeTrigger(String event) throws Exception {
		return executeTrigger(event, true);
	}

	/**
	 * Runs the form table's stored procedure for the event, if it exists.
	 * 
	 * @param canUpdate whether the procedure's output changes the values
	 * @return false when the procedure cancels the posting
	 */
	public boolean executeTrigger(String event, boolean canUpdate) throws Exception {
		if (form == null || data == null)
			return true;
		return data.execTriggerBefore(form, this, form.getTable() + event, canUpdate);
	}

	public Variant executeRule(String event) throws Exception {
		return executeRule(event, true);
	}

	/**
	 * Runs the rules that the form's actions for the event name, with the
	 * parameters the actions give them.
	 * 
	 * @param canUpdate whether the values the rules change are written to the record
	 * @return the result of the last rule, or null when there is none
	 */
	public Variant executeRule(String event, boolean canUpdate) throws Exception {
		List<WFRAction> actions = form == null ? null : form.getActions(event);
		if (actions == null)
			return null;
		Variant result = null;
		for (WFRAction action : actions) {
			if (action.getType() != ActionType.EXECUTE_RULE || action.getParam(a.a("")).equals(""))
				continue;
			WFRRuleClient client = new WFRRuleClient(data.getSystem(), data, out, request);
			WFRRule rule = data.getSystem().getRuleManager().getRuleClass(action.getParam(a.a("")), client, data.connection(), this, developmentMode);
			List<String> params = Functions.stringToList(action.getParam(a.a("")), a.a(""));
			Variant[] inputs = new Variant[rule.getInputNames().length];
			for (int i = 0; i < inputs.length; i++)
				inputs[i] = Variant.VARIANT_NULL;
			for (int i = 0; i < params.size() && i < inputs.length; i++) {
				String param = params.get(i);
				Matcher matcher;
				Object object = null;
				if ((matcher = LITERAL_PATTERN.matcher(param)).find()) {
					inputs[i] = VariantPool.get(matcher.group(1));
					continue;
				} else if ((matcher = FIELD_NO_DBAWARE_PATTERN.matcher(param)).find()) {
					object = getValue(matcher.group(1));
					WFRComponent component = form.getComponentByName(matcher.group(1));
					if (object == null && component != null && request != null)
						object = request.getParameter(a.a("") + component.getCode());
				} else if ((matcher = FIELD_PATTERN.matcher(param)).find()) {
					object = getValue(matcher.group(1));
				}
				if (object instanceof Data)
					inputs[i] = new Variant(object);
				else if (object != null)
					inputs[i] = new Variant(rule.getMetaData().get(i), object.toString());
			}
			result = rule.execute(inputs);
		}
		if (canUpdate)
			updateResultSet();
		return result;
	}

	public WFRForm getForm() {
		return form;
	}

	public WFRResultSet getResultSet() {
		return resultSet;
	}

	public void setPrintWriter(PrintWriter out) {
		this.out = out;
	}

	public void setDevelopmentMode(boolean developmentMode) {
		this.developmentMode = developmentMode;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	/**
	 * @return the insert command of the changed fields
	 */
	public String getInsertSQL() throws Exception {
		return data.getInsertSQL(form, resultSet, this);
	}

	/**
	 * @return the command kept for a cached insert
	 */
	public String getSQL() {
		return sql;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

}
