/* Small replacement for a data-set library's value holder that no registry serves: the members the report scriptlet calls, with own code. */
package com.borland.dx.dataset;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/* One value; its type constants are the ones the formatter is given. */
public class Variant {

	public static final int INT = 4;
	public static final int DOUBLE = 7;
	public static final int BIGDECIMAL = 10;
	public static final int DATE = 13;
	public static final int TIME = 14;
	public static final int TIMESTAMP = 15;
	public static final int STRING = 16;

	private Object value;

	public void setInt(int value) {
		this.value = Integer.valueOf(value);
	}

	public void setDouble(double value) {
		this.value = Double.valueOf(value);
	}

	public void setBigDecimal(BigDecimal value) {
		this.value = value;
	}

	public void setDate(Date value) {
		this.value = value;
	}

	public void setTime(Time value) {
		this.value = value;
	}

	public void setTimestamp(Timestamp value) {
		this.value = value;
	}

	public void setString(String value) {
		this.value = value;
	}

	/* The value as an object, null when none was set or null was set. */
	public Object getAsObject() {
		return value;
	}

	public String toString() {
		return value == null ? "" : value.toString();
	}
}
