/*
 * Exposes a map of string names to string values, built either from a given map or by parsing a
 * JSON string with Functions.fromJson, through getters that convert values on read. Numeric
 * getters return 0 and the date getters return null when a value is missing, blank or unparseable,
 * so callers never see a parse exception from them.
 */
package wfr.util;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Wraps a set of name/value pairs, optionally parsed from JSON.
 */
public class JsonConverter {

	private String json;
	private Map<String, String> mappings;

	/**
	 * Leaves json null, so toString returns null for objects built this way.
	 */
	public JsonConverter(Map<String, String> newMappings) {
		mappings = newMappings;
	}

	/**
	 * Only "true" in any case gives true; a missing key gives false.
	 */
	public boolean getValueAsBoolean(String key) {
		return Boolean.parseBoolean(getValue(key));
	}

	/**
	 * The view is backed by the wrapped map, so changes made through it or the map show in both.
	 */
	public Collection<String> getValues() {
		return mappings.values();
	}

	public JsonConverter(String json) {
		this.json = json;
		mappings = Functions.fromJson(json);
	}

	/**
	 * Returns the wrapped map itself, not a copy, so edits change this object.
	 */
	public Map<String, String> getMappings() {
		return mappings;
	}

	public Date getValueAsDate(String key, String pattern) {
		Date d = null;
		String sd = getValue(key);
		if (sd != null && sd.trim().length() > 0) {
			d = Functions.toDate(sd, pattern);
		}
		return d;
	}

	public Date getValueAsDate(String key) {
		// Passes an empty pattern to Functions.toDate.
		return getValueAsDate(key, "");
	}

	public double getValueAsDouble(String key) {
		double n = 0;
		String sn = getValue(key);
		if (sn != null && sn.trim().length() > 0) {
			try {
				// Values are not trimmed before parsing, so " 5" throws, is caught, and yields 0.
				n = Double.parseDouble(sn);
			} catch (NumberFormatException e) {
			}
		}
		return n;
	}

	public Set<String> getKeys() {
		return mappings.keySet();
	}

	public String getValue(String key) {
		return mappings.get(key);
	}

	@Override
	public String toString() {
		return json;
	}

	public int getValueAsInt(String key) {
		int n = 0;
		String sn = getValue(key);
		if (sn != null && sn.trim().length() > 0) {
			try {
				// Same rule as the double getter: "12" gives 12, while "12.5", " 12" or a value
				// past the int range give 0.
				n = Integer.parseInt(sn);
			} catch (NumberFormatException e) {
			}
		}
		return n;
	}

	public long getValueAsLong(String key) {
		long n = 0;
		String sn = getValue(key);
		if (sn != null && sn.trim().length() > 0) {
			try {
				n = Long.parseLong(sn);
			} catch (NumberFormatException e) {
			}
		}
		return n;
	}

}
