/*
 * Holds one field's metadata (table, column name, description, data type, owning system and a
 * default-value expression) and resolves that expression into a runtime value. hasDefaultValue is
 * set only for non-blank text, and getDefaultValue reads the expression's shape to pick a
 * generated ID, a query, a system constant or a typed parse.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.Date;
import java.sql.ResultSet;
import java.text.NumberFormat;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.PreparedSQL;
import wfr.util.Functions;
import wfr.util.Resources;

public class WFRField implements Cloneable, Comparable<WFRField>, Serializable {
	private WFRDataType type;
	private String table = "";
	private String description = "";
	private boolean hasDefaultValue = false;
	private WFRSystem sys;

	private static final long serialVersionUID = 4032888345124861766L;
	private String defaultValue = "";
	private String field = "";

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Null or blank input is ignored, so this cannot clear a default; setDefaultValueAsNull does
	 * that. Unlike the constructor, it keeps the text untrimmed.
	 */
	public void setDefaultValue(String defaultFunction) {
		if (defaultFunction != null && defaultFunction.trim().length() > 0) {
			defaultValue = defaultFunction;
			hasDefaultValue = true;
		}
	}

	public void setDefaultValueAsNull() {
		defaultValue = "";
		hasDefaultValue = false;
	}

	public WFRField(WFRSystem sys, String description, String table, String field, String defaultFunction, WFRDataType type) {
		if (table != null)
			this.table = table;
		if (description != null)
			this.description = description;
		if (field != null)
			this.field = field;
		if (defaultFunction != null && defaultFunction.trim().length() > 0) {
			this.defaultValue = defaultFunction.trim();
			this.hasDefaultValue = true;
		}
		this.type = type;
		this.sys = sys;
	}

	public boolean hasDefaultValue() {
		return hasDefaultValue;
	}

	/**
	 * Clones the data type but shares the system. Passing defaultValue through the constructor
	 * trims it, so an untrimmed default from setDefaultValue comes back trimmed.
	 */
	public WFRField cloneObj() throws CloneNotSupportedException {
		WFRDataType dataCloned = null;
		if (type != null) {
			dataCloned = type.cloneObj();
		}
		WFRField field2 = new WFRField(sys, description, table, field, defaultValue, dataCloned);
		return field2;
	}

	public String getTable() {
		return table;
	}

	@Override
	public int compareTo(WFRField o) {
		return description.compareTo(o.getDescription());
	}

	public String getDescription() {
		return description;
	}

	public void setDataType(WFRDataType type) {
		this.type = type;
	}

	public WFRDataType getDataType() {
		return type;
	}

	public String getField() {
		return field;
	}

	/**
	 * Gets the connection before choosing a branch. A leading '@' asks the connection for a
	 * generated ID. If no branch applies, an empty default or a null type returns the stored
	 * string unchanged.
	 */
	public Object getDefaultValue(HTMLInterface h, String connectionKey, HttpServletRequest request) throws Exception {
		DBConnection con = h.getData().connection(connectionKey);
		Object value;
		value = defaultValue;
		if (defaultValue.length() > 0 && defaultValue.charAt(0) == '@') {
			value = con.getGenID(defaultValue, field, table);
		} else if (defaultValue.toUpperCase().startsWith(a.a("")) && defaultValue.toUpperCase().endsWith(a.a(""))) {
			ResultSet rs = null;
			try {
				// Drops the first five and last two characters of the expression to get the query;
				// no row, or any exception, yields null.
				String select = defaultValue.substring(5, defaultValue.length() - 2).trim();
				PreparedSQL clean = new PreparedSQL(select, h.getData(), request);
				rs = con.getResultSet(clean);
				if (rs.next()) {
					value = rs.getObject(1);
				} else {
					value = null;
				}
			} catch (Exception e) {
				value = null;
			} finally {
				DBConnection.close(rs);
			}
		} else if ((defaultValue.toUpperCase().startsWith(a.a("")) || defaultValue.toUpperCase().startsWith(a.a(""))) && defaultValue.toUpperCase().endsWith(a.a(""))) {
			// The constant name runs from just after the first occurrence of a marker to two
			// characters before the end.
			String tagName = defaultValue.substring(defaultValue.indexOf(a.a("")) + 1, defaultValue.length() - 2);
			value = sys.getSystemConstant(con, h, tagName, request);
		} else {
			if (type != null && defaultValue != null && defaultValue.length() > 0) {
				if (type.isDouble()) {
					// NumberFormat.parse returns a Long when the value fits and a Double
					// otherwise; unparseable text throws ParseException out of this method.
					value = NumberFormat.getNumberInstance(Resources.BRAZIL).parse(defaultValue);
				} else if (type.isDate()) {
					// The pattern starts from a fixed base and gains at most one extension: the
					// full-timestamp one if the type asks for it, else one chosen by length (over
					// 18, over 15 or over 12 characters).
					String patter = a.a("");
					if (type.isFullTimestampFormat()) {
						patter += a.a("");
					} else if (defaultValue.length() > 18) {
						patter += a.a("");
					} else if (defaultValue.length() > 15) {
						patter += a.a("");
					} else if (defaultValue.length() > 12) {
						patter += a.a("");
					}
					value = new Date(Functions.toDate(defaultValue, patter).getTime());
				} else {
					value = type.getMaskedObject(defaultValue);
				}
			}
		}
		return value;
	}
}
